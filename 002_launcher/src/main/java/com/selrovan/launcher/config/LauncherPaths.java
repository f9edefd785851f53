/*
 * Builds every launcher location from one root: the APPDATA environment variable when it is set
 * and non-blank, otherwise a .glxy-client folder under the user's home. Settings, profiles,
 * servers, logs, the cache, the token cache and per-profile folders all sit under a GLXY Client
 * directory inside that root. The default Minecraft directory sits beside that directory. The
 * methods only compute paths and create nothing on disk.
 */
package com.selrovan.launcher.config;

import java.nio.file.Path;

public final class LauncherPaths {
    private LauncherPaths() {
    }

    public static Path defaultSettingsFile() {
        return appDataDirectory().resolve("launcher-settings.json");
    }

    public static Path appDataDirectory() {
        return roamingRoot().resolve("GLXY Client");
    }

    public static Path profilesFile() {
        return appDataDirectory().resolve("profiles.json");
    }

    public static Path serversFile() {
        return appDataDirectory().resolve("servers.json");
    }

    public static Path logsDirectory() {
        return appDataDirectory().resolve("logs");
    }

    public static Path launcherCacheDirectory() {
        return appDataDirectory().resolve("cache");
    }

    public static Path microsoftTokenCacheFile() {
        return appDataDirectory().resolve("secure").resolve("microsoft-account.bin");
    }

    public static Path profileDirectory(String profileId) {
        return appDataDirectory().resolve("profiles").resolve(profileId);
    }

    public static Path defaultModsDirectory(String profileId) {
        return profileDirectory(profileId).resolve("mods");
    }

    /**
     * Returns the same path as profileDirectory, so game files share the profile folder that also
     * holds the mods folder.
     */
    public static Path profileGameDirectory(String profileId) {
        return profileDirectory(profileId);
    }

    public static String defaultMinecraftDirectory() {
        return roamingRoot().resolve(".minecraft").toString();
    }

    /**
     * On the home fallback, .glxy-client takes the place of the roaming root, giving
     * home/.glxy-client/GLXY Client/launcher-settings.json and home/.glxy-client/.minecraft.
     */
    public static Path roamingRoot() {
        String appData = System.getenv("APPDATA");
        if (appData != null && !appData.isBlank()) {
            return Path.of(appData);
        }
        return Path.of(System.getProperty("user.home"), ".glxy-client");
    }
}
