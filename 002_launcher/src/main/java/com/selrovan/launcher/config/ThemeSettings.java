package com.selrovan.launcher.config;

/**
 * Theme colours stored in launcher-settings.json as hex strings such as "#8A2BFF"; the
 * no-argument constructor and getter/setter pairs are what the JSON mapper uses.
 */
public class ThemeSettings {
    private String primary;
    private String secondary;
    private String background;

    public ThemeSettings() {
    }

    /**
     * Values are stored as given; nothing here checks that they are hex colours, so code parsing
     * them has to handle other text or null.
     */
    public ThemeSettings(String primary, String secondary, String background) {
        this.primary = primary;
        this.secondary = secondary;
        this.background = background;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public String getSecondary() {
        return secondary;
    }

    public void setSecondary(String secondary) {
        this.secondary = secondary;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
