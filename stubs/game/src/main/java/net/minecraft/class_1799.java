package net.minecraft;

/**
 * Stand-in for Minecraft's item stack (intermediary class_1799): an item name with its max damage
 * and damage; the empty stack holds air.
 */
public class class_1799 {
    public static final class_1799 EMPTY = new class_1799("air", 0, 0);

    public final String item;
    private final int maxDamage;
    private final int damage;

    public class_1799(String item, int maxDamage, int damage) {
        this.item = item;
        this.maxDamage = maxDamage;
        this.damage = damage;
    }

    /**
     * Minecraft also counts zero-count stacks empty.
     */
    public boolean method_7960() {
        return item.equals("air");
    }

    public int method_7936() {
        return maxDamage;
    }

    public int method_7919() {
        return damage;
    }
}
