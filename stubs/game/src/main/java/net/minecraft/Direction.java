package net.minecraft;

/**
 * Stand-in for Minecraft's horizontal directions, in the order a yaw of 0, 90, 180 and 270 degrees faces.
 */
public enum Direction {
    /**
     * Minecraft's enum also holds DOWN and UP.
     */
    SOUTH,
    WEST,
    NORTH,
    EAST;

    public static Direction fromYaw(float yaw) {
        return values()[Math.floorMod(Math.round(yaw / 90.0F), 4)];
    }

    public String method_10151() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
