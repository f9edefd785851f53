/*
 * Unlike Minecraft's block position, this defines no equals or hashCode, so two positions with the
 * same coordinates are not equal.
 */
package net.minecraft;

/**
 * Stand-in for Minecraft's block position (intermediary class_2338).
 */
public class class_2338 {
    private final int x;
    private final int y;
    private final int z;

    public class_2338(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int method_10263() {
        return x;
    }

    public int method_10264() {
        return y;
    }

    public int method_10260() {
        return z;
    }
}
