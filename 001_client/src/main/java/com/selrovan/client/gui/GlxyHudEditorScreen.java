/*
 * Lets the player move the HUD. It draws a mock HUD panel at the saved position and offers buttons
 * that nudge it 4 pixels at a time or reset it to 8,8. Each change is written into the shared
 * object from GlxyClientConfig.get() and saved at once. The preview reads the settings every
 * frame, so it follows each move without rebuilding widgets. Closing saves again and returns to
 * the screen that opened it.
 */
package com.selrovan.client.gui;

import com.selrovan.client.config.GlxyClientConfig;
import com.selrovan.client.config.GlxySettings;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GlxyHudEditorScreen extends class_437 {
    /**
     * Shown again on close; the settings screen passes itself here.
     */
    private final class_437 parent;

    public GlxyHudEditorScreen(class_437 parent) {
        super(class_2561.method_43470("GLXY HUD Editor"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // The controls form a plus-shaped cluster whose top is 82 pixels above the bottom edge. Up
        // comes first, then a row of Left, Reset and Right, then Down, with rows 24 pixels apart.
        int controlsY = this.field_22790 - 82;
        method_37063(class_4185.method_46430(class_2561.method_43470("Up"), b -> move(0, -4))
                .method_46434(centerX - 25, controlsY, 50, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Left"), b -> move(-4, 0))
                .method_46434(centerX - 79, controlsY + 24, 50, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), b -> reset())
                .method_46434(centerX - 25, controlsY + 24, 50, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Right"), b -> move(4, 0))
                .method_46434(centerX + 29, controlsY + 24, 50, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Down"), b -> move(0, 4))
                .method_46434(centerX - 25, controlsY + 48, 50, 20)
                .method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("Save & Close"), b -> method_25419())
                .method_46434(this.field_22789 - 128, this.field_22790 - 28, 118, 20)
                .method_46431());
    }

    /**
     * Clamps the position so the 126×60 preview stays inside with a small margin: x stays within 0
     * to width−130 and y within 0 to height−80. At width 427, x tops out at 297, so Right from 296
     * gives 297, not 300. If the screen is narrower than 130, the upper bound is negative and x
     * becomes 0.
     */
    private void move(int x, int y) {
        GlxySettings.Hud hud = GlxyClientConfig.get().hud;
        hud.x = Math.max(0, Math.min(this.field_22789 - 130, hud.x + x));
        hud.y = Math.max(0, Math.min(this.field_22790 - 80, hud.y + y));
        GlxyClientConfig.save();
    }

    /**
     * Restores 8,8, the same position GlxySettings.Hud uses by default.
     */
    private void reset() {
        GlxySettings.Hud hud = GlxyClientConfig.get().hud;
        hud.x = 8;
        hud.y = 8;
        GlxyClientConfig.save();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // A translucent fill over the whole screen goes down first, under the preview and text.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xE6050712);
        GlxySettings.Hud hud = GlxyClientConfig.get().hud;
        int x = hud.x;
        int y = hud.y;
        // The box is 126 wide and 60 tall, the same size move() reserves room for. Its text is
        // fixed sample content, not live values.
        context.method_25294(x, y, x + 126, y + 60, 0xB0050712);
        context.method_25303(this.field_22793, "GLXY Client 0.2.0", x + 6, y + 6, 0xFF00D9FF);
        context.method_25303(this.field_22793, "FPS 144", x + 6, y + 20, 0xFFFFFFFF);
        context.method_25303(this.field_22793, "XYZ 120 / 64 / -32", x + 6, y + 34, 0xFFFFFFFF);
        context.method_25303(this.field_22793, "Drag position: " + x + ", " + y, x + 6, y + 48, 0xFFAAB6D8);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 12, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("Use the controls below to position the HUD preview"), this.field_22789 / 2, 28, 0xFFAAB6D8);
        // Widgets are drawn last, over the preview.
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Saves once more before switching back, though move and reset have already saved each
        // change.
        GlxyClientConfig.save();
        this.field_22787.method_1507(parent);
    }
}
