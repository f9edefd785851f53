package net.minecraft;

/**
 * Stand-in for Minecraft's status effect instance (intermediary class_1293): effect, amplifier
 * and remaining ticks.
 */
public class class_1293 {
    private final class_2960 effect;
    private final int amplifier;
    private final int duration;

    public class_1293(class_2960 effect, int amplifier, int duration) {
        this.effect = effect;
        this.amplifier = amplifier;
        this.duration = duration;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    public String method_5586() {
        return effect.toTranslationKey("effect");
    }
}
