package net.minecraft;

/**
 * Stand-in for Minecraft's 3D vector: x (field_1352), y (field_1351), z (field_1350).
 */
public class Vec3d {
    public final double field_1352;
    public final double field_1351;
    public final double field_1350;

    public Vec3d(double x, double y, double z) {
        this.field_1352 = x;
        this.field_1351 = y;
        this.field_1350 = z;
    }
}
