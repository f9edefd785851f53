/*
 * Keeps one shared settings object in memory and mirrors it to a JSON file in the loader's config
 * directory. load() reads and normalizes the file, then writes it straight back, so missing
 * sections and out-of-range values are corrected on disk. If anything throws, the unreadable file
 * is moved aside and defaults are written in its place. Other code mutates the object returned by
 * get() and calls save(), which rewrites the whole file each time.
 */
package com.selrovan.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.loader.api.FabricLoader;

public final class GlxyClientConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_FILE =
            FabricLoader.getInstance().getConfigDir().resolve("glxy-client").resolve("settings.json");

    /**
     * Starts as defaults, so get() returns a usable object even before load() replaces it.
     */
    private static GlxySettings settings = new GlxySettings();

    private GlxyClientConfig() {}

    public static GlxySettings load() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            if (Files.notExists(CONFIG_FILE)) {
                // With no file yet, the current in-memory object is written out and returned
                // unchanged; on first run that object holds the defaults.
                save();
                return settings;
            }

            // Gson returns null for empty content, which becomes defaults. Keys absent from the
            // JSON keep the GlxySettings initializers. A section set explicitly to null is
            // repaired by normalize.
            GlxySettings loaded = GSON.fromJson(Files.readString(CONFIG_FILE), GlxySettings.class);
            settings = normalize(loaded == null ? new GlxySettings() : loaded);
            // Writing back right away stores what normalize changed.
            save();
            return settings;
        } catch (Exception exception) {
            backupBrokenConfig();
            settings = new GlxySettings();
            save();
            return settings;
        }
    }

    public static GlxySettings get() {
        return settings;
    }

    /**
     * Serializes whatever get() currently holds; callers mutate first, then call this.
     */
    public static void save() {
        try {
            Files.createDirectories(CONFIG_FILE.getParent());
            Files.writeString(CONFIG_FILE, GSON.toJson(settings));
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save GLXY Client settings", exception);
        }
    }

    /**
     * GlxyClientMod calls this at startup for a full load.
     */
    public static Path ensureCreated() {
        load();
        return CONFIG_FILE;
    }

    /**
     * Fills null sections with fresh defaults and clamps three HUD values in place. x and y are
     * raised to at least 0, and backgroundAlpha is clamped to 0–255, so -5 becomes 0 and 300
     * becomes 255.
     */
    private static GlxySettings normalize(GlxySettings value) {
        if (value.hud == null) {
            value.hud = new GlxySettings.Hud();
        }
        if (value.visuals == null) {
            value.visuals = new GlxySettings.Visuals();
        }
        if (value.performance == null) {
            value.performance = new GlxySettings.Performance();
        }
        if (value.theme == null) {
            value.theme = new GlxySettings.Theme();
        }
        value.hud.x = Math.max(0, value.hud.x);
        value.hud.y = Math.max(0, value.hud.y);
        value.hud.backgroundAlpha = Math.max(0, Math.min(255, value.hud.backgroundAlpha));
        return value;
    }

    /**
     * Renames the file to settings.broken.json beside it, replacing any earlier backup, so the
     * save() that follows does not overwrite its contents.
     */
    private static void backupBrokenConfig() {
        if (Files.notExists(CONFIG_FILE)) {
            return;
        }
        try {
            Files.move(CONFIG_FILE, CONFIG_FILE.resolveSibling("settings.broken.json"), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
            // If we cannot move it, saving a fresh config will replace it cleanly.
        }
    }
}
