package net.minecraft;

/**
 * Stand-in for Minecraft's text renderer (intermediary class_327): every character is 6 px wide.
 */
public class class_327 {
    public int method_1727(String text) {
        // Fixed width; Minecraft measures each glyph.
        return text.length() * 6;
    }
}
