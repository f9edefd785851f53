package net.minecraft;

/**
 * Stand-in for Minecraft's button widget (intermediary class_4185): a labelled box, built with
 * its builder, that runs its press action when clicked while active.
 */
public class class_4185 {
    public boolean field_22763 = true;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    private final class_4241 action;
    private class_2561 message;

    private class_4185(int x, int y, int width, int height, class_2561 message, class_4241 action) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
        this.action = action;
    }

    public static Builder method_46430(class_2561 message, class_4241 action) {
        return new Builder(message, action);
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public class_2561 getMessage() {
        return message;
    }

    public void press() {
        action.onPress(this);
    }

    /**
     * Draws a flat box with a centred label instead of Minecraft's button sprite.
     */
    void render(class_332 context, class_327 textRenderer) {
        context.method_25294(x, y, x + width, y + height, field_22763 ? 0xFF3C3C3C : 0xFF1E1E1E);
        context.method_27534(textRenderer, message, x + width / 2, y + (height - 8) / 2, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0);
    }

    /** Stand-in for the press action (intermediary class_4241). */
    public interface class_4241 {
        void onPress(class_4185 button);
    }

    /** Stand-in for the button builder: position and size, then build. */
    public static final class Builder {
        private final class_2561 message;
        private final class_4241 action;
        private int x;
        private int y;
        /**
         * Width and height stay 0 if method_46434 is never called, unlike Minecraft's builder,
         * which starts at 150 by 20.
         */
        private int width;
        private int height;

        private Builder(class_2561 message, class_4241 action) {
            this.message = message;
            this.action = action;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(x, y, width, height, message, action);
        }
    }
}
