package net.minecraft;

import java.io.PrintStream;

/**
 * Stand-in for Minecraft's draw context (intermediary class_332): draws nothing and prints each
 * draw call it receives, one a line, colours as #AARRGGBB.
 */
public class class_332 {
    private final PrintStream out;
    private final int width;
    private final int height;

    public class_332(PrintStream out, int width, int height) {
        this.out = out;
        this.width = width;
        this.height = height;
    }

    public int method_51421() {
        return width;
    }

    public int method_51443() {
        return height;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        out.printf("fill %d %d %d %d #%08X%n", x1, y1, x2, y2, color);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        out.printf("text \"%s\" %d %d #%08X%n", text, x, y, color);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        method_25303(textRenderer, text.getString(), centerX - textRenderer.method_1727(text.getString()) / 2, y, color);
    }

    /**
     * Ignores the pipeline, u, v and texture size, which Minecraft uses to choose the region of
     * the texture drawn.
     */
    public void method_25290(String pipeline, class_2960 texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        out.printf("texture %s %d %d %d %d%n", texture, x, y, width, height);
    }

    public void method_51427(class_1799 stack, int x, int y) {
        out.printf("item %s %d %d%n", stack.item, x, y);
    }

    /**
     * Prints even for an empty or undamaged stack, where Minecraft draws no bar.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
        out.printf("item damage %s %d/%d %d %d%n", stack.item, stack.method_7919(), stack.method_7936(), x, y);
    }
}
