/*
 * Stores launcher settings as indented JSON in one file and creates the parent directory before
 * each read or write. load returns defaults and writes them out when the file is missing. When
 * parsing fails, load first moves the unreadable file aside under a timestamped name, then does
 * the same. Parsed and saved values pass through normalize, which fills null or blank fields and
 * resets out-of-range numbers from a fresh defaults object.
 */
package com.selrovan.launcher.config;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

public class LauncherSettingsService {
    private final ObjectMapper mapper;
    private final Path settingsFile;

    public static LauncherSettingsService createDefault() {
        return new LauncherSettingsService(LauncherPaths.defaultSettingsFile());
    }

    public LauncherSettingsService(Path settingsFile) {
        this.settingsFile = settingsFile;
        this.mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    }

    public LauncherSettings load() {
        ensureParentDirectory();
        if (Files.notExists(settingsFile)) {
            LauncherSettings defaults = LauncherSettings.defaults();
            // Writing the defaults straight away means the next start reads a real file instead of
            // regenerating it; a write failure surfaces from save as IllegalStateException.
            save(defaults);
            return defaults;
        }
        try {
            // Jackson fails on unknown properties by default, so a file with an extra key also
            // takes the backup-and-reset path. A file holding the JSON literal null parses to
            // null, and normalize turns that into defaults.
            LauncherSettings settings = mapper.readValue(settingsFile.toFile(), LauncherSettings.class);
            return normalize(settings);
        } catch (IOException exception) {
            // The move must come before save, which writes a fresh file at the original path.
            backupBrokenSettings();
            LauncherSettings defaults = LauncherSettings.defaults();
            save(defaults);
            return defaults;
        }
    }

    public void save(LauncherSettings settings) {
        ensureParentDirectory();
        try {
            // normalize changes the passed object in place, so the caller's instance is repaired
            // as well as the written copy.
            mapper.writeValue(settingsFile.toFile(), normalize(settings));
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save GLXY launcher settings to " + settingsFile, exception);
        }
    }

    public Path settingsFile() {
        return settingsFile;
    }

    /**
     * Returns the same instance it receives, changed in place. Example: ramGb 0, accentIntensity
     * 1.5 and animationDurationMs 60 become 4, 0.85 and 180, while an empty javaExecutable stays
     * empty.
     */
    private LauncherSettings normalize(LauncherSettings settings) {
        LauncherSettings defaults = LauncherSettings.defaults();
        if (settings == null) {
            return defaults;
        }
        if (settings.getSelectedVersion() == null || settings.getSelectedVersion().isBlank()) {
            settings.setSelectedVersion(defaults.getSelectedVersion());
        }
        // Only this exact string is rewritten; any other version is kept as read.
        if ("1.21.1".equals(settings.getSelectedVersion())) {
            settings.setSelectedVersion("1.21.11");
        }
        if (settings.getSelectedProfile() == null || settings.getSelectedProfile().isBlank()) {
            settings.setSelectedProfile(defaults.getSelectedProfile());
        }
        if (settings.getRamGb() <= 0) {
            settings.setRamGb(defaults.getRamGb());
        }
        if (settings.getJavaExecutable() == null) {
            settings.setJavaExecutable(defaults.getJavaExecutable());
        }
        if (settings.getGameDirectory() == null || settings.getGameDirectory().isBlank()) {
            settings.setGameDirectory(defaults.getGameDirectory());
        }
        if (settings.getTheme() == null) {
            settings.setTheme(defaults.getTheme());
        }
        // A present account whose username is null is replaced entirely by the default account.
        if (settings.getMockAccount() == null || settings.getMockAccount().getUsername() == null) {
            settings.setMockAccount(defaults.getMockAccount());
        }
        if (settings.getSelectedProfileId() == null || settings.getSelectedProfileId().isBlank()) {
            settings.setSelectedProfileId(defaults.getSelectedProfileId());
        }
        // Zero is rejected and exactly 1 is kept.
        if (settings.getAccentIntensity() <= 0 || settings.getAccentIntensity() > 1) {
            settings.setAccentIntensity(defaults.getAccentIntensity());
        }
        if (settings.getMicrosoftClientId() == null) {
            settings.setMicrosoftClientId("");
        }
        if (settings.getAccountUsername() == null) {
            settings.setAccountUsername("");
        }
        if (settings.getAccountUuid() == null) {
            settings.setAccountUuid("");
        }
        // Both bounds are inclusive: 90 and 500 are kept, and 89 and 501 are replaced.
        if (settings.getAnimationDurationMs() < 90 || settings.getAnimationDurationMs() > 500) {
            settings.setAnimationDurationMs(defaults.getAnimationDurationMs());
        }
        return settings;
    }

    private void backupBrokenSettings() {
        if (Files.notExists(settingsFile)) {
            return;
        }
        // For example, launcher-settings.json becomes launcher-settings.json.broken- followed by
        // the epoch milliseconds, so repeated failures leave separate backups.
        String suffix = ".broken-" + Instant.now().toEpochMilli();
        try {
            // If the move fails, the following save overwrites the broken file at its original
            // path.
            Files.move(settingsFile, settingsFile.resolveSibling(settingsFile.getFileName() + suffix));
        } catch (IOException ignored) {
            // Keep launcher recoverable even if the broken settings file cannot be backed up.
        }
    }

    private void ensureParentDirectory() {
        try {
            // createDirectories succeeds when the directory already exists, so calling it before
            // every load and save is harmless.
            Files.createDirectories(settingsFile.getParent());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to create GLXY launcher settings directory", exception);
        }
    }
}
