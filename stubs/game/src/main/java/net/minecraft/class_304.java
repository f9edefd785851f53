package net.minecraft;

/**
 * Stand-in for Minecraft's key binding (intermediary class_304): a key code in a category; each
 * press queues one {@link #method_1436()} answer, and {@link #method_1434()} holds while the key is down.
 */
public class class_304 {
    public final String translationKey;
    public final class_3675.class_307 type;
    public final int code;
    public final class_11900 category;
    private int timesPressed;
    private boolean pressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.type = type;
        this.code = code;
        this.category = category;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void setPressed(boolean pressed) {
        // Queues a press too, unlike Minecraft, where setPressed only sets the flag.
        if (pressed) {
            timesPressed++;
        }
        this.pressed = pressed;
    }

    /** Stand-in for the key binding category (intermediary class_11900), named by an identifier. */
    public static final class class_11900 {
        public final class_2960 id;

        private class_11900(class_2960 id) {
            this.id = id;
        }

        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
