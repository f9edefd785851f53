package net.minecraft;

/**
 * Stand-in for Minecraft's input utilities (intermediary class_3675): only the input type.
 */
public final class class_3675 {
    private class_3675() {
    }

    /** Stand-in for the input type (intermediary class_307): keyboard key (field_1668) or mouse button. */
    public enum class_307 {
        /**
         * No scancode type, which Minecraft's enum also has.
         */
        field_1668,
        MOUSE
    }
}
