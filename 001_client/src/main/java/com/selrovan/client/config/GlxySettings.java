/*
 * Plain data tree that Gson maps to and from settings.json, split into HUD, visual, performance
 * and theme sections. Every field is public and mutable. The initializers supply defaults for a
 * fresh file, for keys absent from the JSON, and for the settings screen's HUD reset.
 */
package com.selrovan.client.config;

public class GlxySettings {
    public Hud hud = new Hud();
    public Visuals visuals = new Visuals();
    public Performance performance = new Performance();
    public Theme theme = new Theme();

    public static class Hud {
        public boolean watermark = true;
        public boolean fps = true;
        public boolean ping = true;
        public boolean coordinates = true;
        public boolean direction = true;
        public boolean memory = true;
        public boolean clock = true;
        public boolean server = true;
        public boolean armor = true;
        public boolean keystrokes = true;
        public boolean health = true;
        public boolean biome = false;
        public boolean speed = false;
        public boolean potionEffects = true;
        /**
         * Top-left HUD position in scaled pixels. load keeps both at 0 or more, and the HUD editor
         * also caps them by screen size.
         */
        public int x = 8;
        public int y = 8;
        public float scale = 1.0f;
        /**
         * Backdrop alpha from 0 to 255; the settings screen steps it through 0, 80, 150 and 210.
         */
        public int backgroundAlpha = 150;
    }

    public static class Visuals {
        public boolean customCrosshair = false;
        /**
         * Colors here are packed ARGB ints, passed directly as fill and text colors by the
         * screens.
         */
        public int crosshairColor = 0xFF00D9FF;
        public boolean viewBobbing = true;
    }

    public static class Performance {
        public boolean dynamicFps = true;
        public boolean showMemory = true;
    }

    public static class Theme {
        public int primary = 0xFF8A2BFF;
        public int secondary = 0xFF00D9FF;
        public int background = 0xD9050712;
    }
}
