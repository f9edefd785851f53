/*
 * Tabbed editor for the shared GlxySettings object, changed in place. Only the active tab's
 * widgets exist at a time: init adds the tab grid, then that tab's controls, then Done. Switching
 * tabs sets activeTab and calls method_41843, so the field outlives each rebuild while the widgets
 * do not. Every control writes into the object from GlxyClientConfig.get(), saves on each click
 * and relabels itself, so its text tracks the new value without a rebuild. Closing saves and
 * returns to parent.
 */
package com.selrovan.client.gui;

import com.selrovan.client.config.GlxyClientConfig;
import com.selrovan.client.config.GlxySettings;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class GlxySettingsScreen extends class_437 {
    /**
     * Palette that nextColor cycles through. colorName names its four entries, and any other color
     * is also labelled Cyan.
     */
    private static final int[] ACCENTS = {0xFF00D9FF, 0xFFB84DFF, 0xFF43F58D, 0xFFFF5DA2};
    private static final class_2960 BACKGROUND = class_2960.method_60655("glxy-client", "textures/gui/ingame-menu.png");
    private final class_437 parent;
    /**
     * Kept across rebuilds because it is a field; each newly created screen starts on MODULES.
     */
    private Tab activeTab = Tab.MODULES;

    /**
     * Declaration order sets the order of buttons in the tab grid.
     */
    private enum Tab {
        MODULES,
        HUD,
        VISUALS,
        PERFORMANCE,
        CONTROLS,
        COSMETICS,
        ABOUT
    }

    public GlxySettingsScreen(class_437 parent) {
        super(class_2561.method_43470("GLXY Client Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        addTabs();
        switch (activeTab) {
            case MODULES -> addModuleControls();
            case HUD -> addHudCustomization();
            case VISUALS -> addVisualControls();
            case PERFORMANCE -> addPerformanceControls();
            case CONTROLS -> addControlsInfo();
            case COSMETICS -> addInfo("Cosmetic previews are coming later. They will remain visual-only.", 92);
            case ABOUT -> addAbout();
        }
        // Added after the tab's controls on every tab, centered 24 pixels above the bottom.
        method_37063(button("Done", this.field_22789 / 2 - 90, this.field_22790 - 24, 180, 20, this::method_25419));
    }

    private void addTabs() {
        int columns = 4;
        // Four columns, each at least 70 wide. At width 340 each tab is (340−20)/4 = 80 wide.
        // Below width 300 the 70 minimum applies, and the row can run past the right edge.
        int tabWidth = Math.max(70, (this.field_22789 - 20) / columns);
        for (int index = 0; index < Tab.values().length; index++) {
            Tab tab = Tab.values()[index];
            // Seven tabs fill four columns, then wrap. Index 5 lands in column 1 of the second
            // row, at y 28+22 = 50.
            int x = 10 + (index % columns) * tabWidth;
            int y = 28 + (index / columns) * 22;
            // Capitalizes only the first letter, so PERFORMANCE is shown as Performance.
            String name = tab.name().substring(0, 1) + tab.name().substring(1).toLowerCase(Locale.ROOT);
            class_4185 widget = class_4185.method_46430(class_2561.method_43470(name), b -> {
                        activeTab = tab;
                        this.method_41843();
                    })
                    .method_46434(x, y, tabWidth - 2, 20)
                    .method_46431();
            // The active tab's button is disabled, which marks the current tab and stops it from
            // being clicked again.
            widget.field_22763 = tab != activeTab;
            method_37063(widget);
        }
    }

    /**
     * Fourteen toggles in two columns, 20 pixels apart, starting at y 78, just below the second
     * tab row, which ends at y 70. The lambdas capture this particular hud object, so a rebuild is
     * needed whenever settings.hud is replaced.
     */
    private void addModuleControls() {
        GlxySettings.Hud hud = GlxyClientConfig.get().hud;
        int y = 78;
        addModuleToggle("Watermark", () -> hud.watermark, value -> hud.watermark = value, 0, y);
        addModuleToggle("FPS", () -> hud.fps, value -> hud.fps = value, 1, y);
        addModuleToggle("Ping", () -> hud.ping, value -> hud.ping = value, 0, y + 20);
        addModuleToggle("Coordinates", () -> hud.coordinates, value -> hud.coordinates = value, 1, y + 20);
        addModuleToggle("Direction", () -> hud.direction, value -> hud.direction = value, 0, y + 40);
        addModuleToggle("Memory", () -> hud.memory, value -> hud.memory = value, 1, y + 40);
        addModuleToggle("Clock", () -> hud.clock, value -> hud.clock = value, 0, y + 60);
        addModuleToggle("Server", () -> hud.server, value -> hud.server = value, 1, y + 60);
        addModuleToggle("Armor + durability", () -> hud.armor, value -> hud.armor = value, 0, y + 80);
        addModuleToggle("Keystrokes", () -> hud.keystrokes, value -> hud.keystrokes = value, 1, y + 80);
        addModuleToggle("Health", () -> hud.health, value -> hud.health = value, 0, y + 100);
        addModuleToggle("Biome", () -> hud.biome, value -> hud.biome = value, 1, y + 100);
        addModuleToggle("Speed", () -> hud.speed, value -> hud.speed = value, 0, y + 120);
        addModuleToggle("Potion effects", () -> hud.potionEffects, value -> hud.potionEffects = value, 1, y + 120);
    }

    private void addModuleToggle(String label, BooleanSupplier getter, Consumer<Boolean> setter, int column, int y) {
        int gap = 4;
        // Two columns share the width minus a 24-pixel margin and a 4-pixel gap. At width 428 each
        // is (428−24−4)/2 = 200 wide, with the left at x 10 and the right at x 214.
        int buttonWidth = (this.field_22789 - 24 - gap) / 2;
        int x = 10 + column * (buttonWidth + gap);
        addToggle(label, getter, setter, x, y, buttonWidth, 18);
    }

    private void addHudCustomization() {
        GlxySettings settings = GlxyClientConfig.get();
        GlxySettings.Hud hud = settings.hud;
        int left = this.field_22789 / 2 - 105;
        // This tab stacks 210-wide centered buttons 24 pixels apart, starting at y 88.
        method_37063(button("Open HUD Editor", left, 88, 210, 20,
                () -> this.field_22787.method_1507(new GlxyHudEditorScreen(this))));
        method_37063(class_4185.method_46430(opacityText(hud.backgroundAlpha), b -> {
                    // Steps to the next opacity preset, saves, and relabels this button with the
                    // new percentage.
                    hud.backgroundAlpha = nextOpacity(hud.backgroundAlpha);
                    GlxyClientConfig.save();
                    b.method_25355(opacityText(hud.backgroundAlpha));
                })
                .method_46434(left, 112, 210, 20)
                .method_46431());
        method_37063(class_4185.method_46430(accentText(settings.theme.secondary), b -> {
                    // theme.secondary is also the color the main menu draws its panel stripe with.
                    settings.theme.secondary = nextColor(settings.theme.secondary);
                    GlxyClientConfig.save();
                    b.method_25355(accentText(settings.theme.secondary));
                })
                .method_46434(left, 136, 210, 20)
                .method_46431());
        method_37063(button("Reset HUD Modules + Layout", left, 160, 210, 20, () -> {
            // Replaces the whole Hud section with defaults, resetting toggles, position and
            // opacity together. The rebuild matters because the opacity button's closure and label
            // still refer to the old Hud object.
            settings.hud = new GlxySettings.Hud();
            GlxyClientConfig.save();
            this.method_41843();
        }));
        addInfo("All module choices, colors, opacity, and layout save automatically.", 190);
    }

    private void addVisualControls() {
        GlxySettings.Visuals visuals = GlxyClientConfig.get().visuals;
        int left = this.field_22789 / 2 - 105;
        // The visuals and performance tabs use the same 210-wide centered column, starting at y
        // 92.
        addToggle("Custom crosshair", () -> visuals.customCrosshair, value -> visuals.customCrosshair = value, left, 92, 210, 20);
        // Crosshair color cycles through the same ACCENTS palette as the HUD accent.
        method_37063(class_4185.method_46430(class_2561.method_43470("Crosshair color: " + colorName(visuals.crosshairColor)), b -> {
                    visuals.crosshairColor = nextColor(visuals.crosshairColor);
                    GlxyClientConfig.save();
                    b.method_25355(class_2561.method_43470("Crosshair color: " + colorName(visuals.crosshairColor)));
                })
                .method_46434(left, 116, 210, 20)
                .method_46431());
        addToggle("View bobbing preference", () -> visuals.viewBobbing, value -> visuals.viewBobbing = value, left, 140, 210, 20);
    }

    private void addPerformanceControls() {
        GlxySettings.Performance performance = GlxyClientConfig.get().performance;
        int left = this.field_22789 / 2 - 105;
        addToggle("Dynamic FPS preference", () -> performance.dynamicFps, value -> performance.dynamicFps = value, left, 92, 210, 20);
        addToggle("Show memory module", () -> performance.showMemory, value -> performance.showMemory = value, left, 116, 210, 20);
        addInfo("Performance preferences stay compatible with Fabric optimization mods.", 150);
    }

    private void addControlsInfo() {
        addInfo("Open GLXY Settings: Right Shift", 92);
        addInfo("Change this key in Minecraft Options > Controls > Key Binds.", 116);
        addInfo("Keystrokes mirrors your current Minecraft keybinds automatically.", 140);
    }

    private void addAbout() {
        int loaded = FabricLoader.getInstance().getAllMods().size();
        addInfo("GLXY Client 0.2.0 | Minecraft 1.21.11 | Fabric", 92);
        addInfo("Loaded Fabric entries: " + loaded, 116);
        addInfo("Safe display, utility, and performance modules only.", 140);
    }

    // Informational lines are shown as disabled buttons.
    private void addInfo(String message, int y) {
        // Info lines are centered, up to 440 wide, with at least 12 pixels of margin on each side.
        // At width 300 a line starts at x 12 and is 276 wide; at width 1000 it starts at x 280 and
        // is 440 wide.
        class_4185 info = button(message, this.field_22789 / 2 - Math.min(220, this.field_22789 / 2 - 12), y, Math.min(440, this.field_22789 - 24), 18, () -> {});
        info.field_22763 = false;
        method_37063(info);
    }

    /**
     * On click, the value read through getter is flipped and written back through setter, then
     * saved. getter is read again for the label, so the label shows what was actually stored.
     */
    private void addToggle(String label, BooleanSupplier getter, Consumer<Boolean> setter, int x, int y, int buttonWidth, int buttonHeight) {
        method_37063(class_4185.method_46430(toggleText(label, getter.getAsBoolean()), button -> {
                    setter.accept(!getter.getAsBoolean());
                    GlxyClientConfig.save();
                    button.method_25355(toggleText(label, getter.getAsBoolean()));
                })
                .method_46434(x, y, buttonWidth, buttonHeight)
                .method_46431());
    }

    /**
     * Wraps a Runnable as the press callback, ignoring the button argument.
     */
    private class_4185 button(String label, int x, int y, int buttonWidth, int buttonHeight, Runnable action) {
        return class_4185.method_46430(class_2561.method_43470(label), b -> action.run())
                .method_46434(x, y, buttonWidth, buttonHeight)
                .method_46431();
    }

    private class_2561 toggleText(String label, boolean enabled) {
        return class_2561.method_43470(label + ": " + (enabled ? "ON" : "OFF"));
    }

    /**
     * Finds the first preset at or above current and returns the preset after it, wrapping from
     * 210 back to 0. So 50 gives 150, 100 and 150 both give 210, and 210 gives 0. Anything above
     * 210, such as 255, falls through to 0.
     */
    private int nextOpacity(int current) {
        int[] values = {0, 80, 150, 210};
        for (int index = 0; index < values.length; index++) {
            if (current <= values[index]) return values[(index + 1) % values.length];
        }
        return values[0];
    }

    private class_2561 opacityText(int alpha) {
        // Alpha is shown as a rounded share of 255: 80 gives 31%, 150 gives 59% and 210 gives 82%.
        return class_2561.method_43470("HUD background: " + Math.round((alpha / 255f) * 100) + "%");
    }

    private int nextColor(int current) {
        // Only an exact match advances; any color outside ACCENTS restarts at the first entry.
        for (int index = 0; index < ACCENTS.length; index++) {
            if (ACCENTS[index] == current) return ACCENTS[(index + 1) % ACCENTS.length];
        }
        return ACCENTS[0];
    }

    private class_2561 accentText(int color) {
        return class_2561.method_43470("HUD accent: " + colorName(color));
    }

    /**
     * Unknown values are labelled Cyan, the same name as ACCENTS[0].
     */
    private String colorName(int color) {
        if (color == 0xFFB84DFF) return "Violet";
        if (color == 0xFF43F58D) return "Mint";
        if (color == 0xFFFF5DA2) return "Pink";
        return "Cyan";
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Draws the same background texture as the main menu, then a dim overlay, an inset panel
        // and a title bar in theme.primary, with the widgets drawn on top.
        context.method_25290(class_10799.field_56883, BACKGROUND, 0, 0, 0.0F, 0.0F, this.field_22789, this.field_22790, this.field_22789, this.field_22790);
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xA8050712);
        context.method_25294(6, 6, this.field_22789 - 6, this.field_22790 - 5, 0xB80A0F26);
        context.method_25294(6, 6, this.field_22789 - 6, 24, GlxyClientConfig.get().theme.primary);
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Saves once more before switching back, though every control has already saved its own
        // change.
        GlxyClientConfig.save();
        this.field_22787.method_1507(parent);
    }
}
