package net.minecraft;

/**
 * Stand-in for Minecraft's render pipelines (intermediary class_10799): the one the mod draws its
 * textures with, by name.
 */
public final class class_10799 {
    /**
     * A String here; Minecraft's field holds a RenderPipeline.
     */
    public static final String field_56883 = "gui_textured";

    private class_10799() {
    }
}
