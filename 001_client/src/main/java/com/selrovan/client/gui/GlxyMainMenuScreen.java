/*
 * Replacement title menu with five stacked buttons, labelled Singleplayer, Multiplayer, GLXY
 * Settings, Minecraft Options and Quit Game. The first four open class_526, class_500,
 * GlxySettingsScreen and class_429, each with this menu as parent. The last calls method_1592 on
 * the client. Rendering draws a textured background, a dim overlay, a panel behind the buttons, a
 * logo, a subtitle and footer text. The panel geometry comes from the same top formula as the
 * button layout in init, so the two must change together.
 */
package com.selrovan.client.gui;

import com.selrovan.client.config.GlxyClientConfig;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;
import net.minecraft.class_500;
import net.minecraft.class_526;

public final class GlxyMainMenuScreen extends class_437 {
    /**
     * Both textures live under the glxy-client namespace; the background is also used by
     * GlxySettingsScreen.
     */
    private static final class_2960 BACKGROUND = class_2960.method_60655("glxy-client", "textures/gui/ingame-menu.png");
    private static final class_2960 LOGO = class_2960.method_60655("glxy-client", "textures/gui/logo.png");

    public GlxyMainMenuScreen() {
        super(class_2561.method_43470("GLXY Client"));
    }

    @Override
    protected void method_25426() {
        int buttonWidth = 204;
        int left = this.field_22789 / 2 - buttonWidth / 2;
        // Places the stack 54 pixels above mid-height, but never above y 72, keeping it below the
        // subtitle at y 48. Height 240 gives 66, which is raised to 72.
        int top = Math.max(72, this.field_22790 / 2 - 54);

        method_37063(button("Singleplayer", left, top,
                b -> this.field_22787.method_1507(new class_526(this))));
        method_37063(button("Multiplayer", left, top + 24,
                b -> this.field_22787.method_1507(new class_500(this))));
        method_37063(button("GLXY Settings", left, top + 48,
                b -> this.field_22787.method_1507(new GlxySettingsScreen(this))));
        method_37063(button("Minecraft Options", left, top + 72,
                b -> this.field_22787.method_1507(new class_429(this, this.field_22787.field_1690))));
        // Quit sits 32 pixels below the button above it instead of 24, leaving an extra 8-pixel
        // gap.
        method_37063(button("Quit Game", left, top + 104,
                b -> this.field_22787.method_1592()));
    }

    /**
     * Each menu button is 204×20, matching the buttonWidth that init uses to center the column.
     */
    private class_4185 button(String label, int x, int y, class_4185.class_4241 action) {
        return class_4185.method_46430(class_2561.method_43470(label), action)
                .method_46434(x, y, 204, 20)
                .method_46431();
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Screen width and height are passed as both the drawn size and the texture size, with u
        // and v at 0, so the image spans the screen.
        context.method_25290(class_10799.field_56883, BACKGROUND, 0, 0, 0.0F, 0.0F, this.field_22789, this.field_22790, this.field_22789, this.field_22790);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x66000000);

        int top = Math.max(72, this.field_22790 / 2 - 54);
        int panelLeft = this.field_22789 / 2 - 112;
        // The panel is 224 wide and centered. It runs from 8 above the first button to top+132,
        // which is 8 below the Quit button's bottom edge (top+104+20). A 2-pixel strip along its
        // top uses theme.secondary, which the settings screen can change.
        context.method_25294(panelLeft, top - 8, panelLeft + 224, top + 132, 0xB8050712);
        context.method_25294(panelLeft, top - 8, panelLeft + 224, top - 6, GlxyClientConfig.get().theme.secondary);

        context.method_25290(class_10799.field_56883, LOGO, this.field_22789 / 2 - 96, 17, 0.0F, 0.0F, 30, 30, 30, 30);
        context.method_27534(this.field_22793, class_2561.method_43470("GLXY CLIENT"), this.field_22789 / 2 + 10, 23, 0xFFFFFFFF);
        context.method_27534(this.field_22793, class_2561.method_43470("1.21.11 | Fabric | Utility + performance"), this.field_22789 / 2, 48, 0xFF9DEBFF);
        // Widgets are drawn over the panel; the footer text is drawn after them.
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_25303(this.field_22793, "GLXY 0.2.0", 8, this.field_22790 - 18, 0xFF9CA7C8);
        // The footer combines the string from method_1548().method_1676() with the size of
        // FabricLoader.getAllMods(). It is right-aligned by measuring its rendered width and
        // subtracting it plus 8 from the screen width.
        String status = this.field_22787.method_1548().method_1676() + " | " + FabricLoader.getInstance().getAllMods().size() + " Fabric entries";
        context.method_25303(this.field_22793, status, this.field_22789 - this.field_22793.method_1727(status) - 8, this.field_22790 - 18, 0xFF9CA7C8);
    }

    /**
     * This override and the one below both return false, replacing the class_437 behaviour for
     * this menu.
     */
    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
