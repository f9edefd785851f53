/*
 * Keeps player state in plain fields; its maximum health is fixed at 20, whereas Minecraft reads
 * it from the max health attribute.
 */
package net.minecraft;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Minecraft's client player: position, yaw, health, velocity, effects and equipment.
 */
public class ClientPlayer {
    public final Map<class_2960, class_1293> effects = new LinkedHashMap<>();
    public final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);
    public Vec3d velocity = new Vec3d(0, 0, 0);
    public float yaw;
    private final UUID uuid;
    private final class_2338 pos;
    private float health = 20.0F;

    public ClientPlayer(UUID uuid, double x, double y, double z) {
        this.uuid = uuid;
        this.pos = new class_2338((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public class_2338 method_24515() {
        return pos;
    }

    public Direction method_5735() {
        return Direction.fromYaw(yaw);
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return 20.0F;
    }

    /** Health stays between 0 and the maximum. */
    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(method_6063(), health));
    }

    public UUID method_5667() {
        return uuid;
    }

    public Vec3d method_18798() {
        return velocity;
    }

    public Collection<class_1293> method_6026() {
        return effects.values();
    }

    public class_1799 method_6118(class_1304 slot) {
        return equipment.getOrDefault(slot, class_1799.EMPTY);
    }
}
