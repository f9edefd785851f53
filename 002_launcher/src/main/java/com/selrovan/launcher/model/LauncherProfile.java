/*
 * Holds one launch profile's settings as a mutable bean with plain getters and setters. Its
 * factory methods all apply the same defaults: Fabric on 1.21.11, 4 GB of RAM, 1280x720, the
 * shared default game directory, and a mods directory keyed by the profile id. createNew and
 * duplicate assign a random UUID id, while defaultProfile uses the fixed id "default". Both
 * timestamps are set at creation as ISO-8601 text from Instant.toString.
 */
package com.selrovan.launcher.model;

import com.selrovan.launcher.config.LauncherPaths;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class LauncherProfile {
    private String id;
    private String name;
    private String minecraftVersion;
    private String loader;
    private int ramGb;
    private String javaPath;
    private String gameDirectory;
    private String modsDirectory;
    /**
     * Both argument lists start empty, but the setters accept null, so readers such as duplicate
     * and LaunchCommandService check for null before use.
     */
    private List<String> jvmArgs = new ArrayList<>();
    private List<String> gameArgs = new ArrayList<>();
    private int resolutionWidth;
    private int resolutionHeight;
    /**
     * Kept as ISO-8601 text, for example from Instant.now().toString(). Nothing in this class
     * updates lastUsedAt after creation.
     */
    private String lastUsedAt;
    private String createdAt;

    /**
     * Delegates to create with the fixed id "default" and then sets the same values again. The
     * result matches create's defaults, except that it gets freshly allocated empty argument
     * lists.
     */
    public static LauncherProfile defaultProfile() {
        LauncherProfile profile = create("default", "Default");
        profile.setMinecraftVersion("1.21.11");
        profile.setLoader("Fabric");
        profile.setRamGb(4);
        profile.setGameDirectory(LauncherPaths.defaultMinecraftDirectory());
        profile.setModsDirectory(LauncherPaths.defaultModsDirectory(profile.getId()).toString());
        profile.setResolutionWidth(1280);
        profile.setResolutionHeight(720);
        profile.setJvmArgs(new ArrayList<>());
        profile.setGameArgs(new ArrayList<>());
        return profile;
    }

    public static LauncherProfile createNew(String name) {
        return create(UUID.randomUUID().toString(), name);
    }

    private static LauncherProfile create(String id, String name) {
        LauncherProfile profile = new LauncherProfile();
        profile.setId(id);
        profile.setName(name);
        profile.setMinecraftVersion("1.21.11");
        profile.setLoader("Fabric");
        profile.setRamGb(4);
        profile.setGameDirectory(LauncherPaths.defaultMinecraftDirectory());
        // The mods directory is derived from the id, so each profile gets its own folder. Changing
        // the id later with setId does not move this directory.
        profile.setModsDirectory(LauncherPaths.defaultModsDirectory(id).toString());
        profile.setResolutionWidth(1280);
        profile.setResolutionHeight(720);
        profile.setCreatedAt(Instant.now().toString());
        profile.setLastUsedAt(Instant.now().toString());
        return profile;
    }

    /**
     * The copy gets a new random id, its own mods directory derived from that id, and new
     * timestamps. The mods directory is therefore not shared with the original. Argument lists are
     * copied into new lists, so editing one profile's arguments leaves the other unchanged. A null
     * list becomes an empty one.
     */
    public LauncherProfile duplicate(String newName) {
        LauncherProfile copy = createNew(newName);
        copy.setMinecraftVersion(minecraftVersion);
        copy.setLoader(loader);
        copy.setRamGb(ramGb);
        copy.setJavaPath(javaPath);
        copy.setGameDirectory(gameDirectory);
        copy.setJvmArgs(new ArrayList<>(jvmArgs == null ? List.of() : jvmArgs));
        copy.setGameArgs(new ArrayList<>(gameArgs == null ? List.of() : gameArgs));
        copy.setResolutionWidth(resolutionWidth);
        copy.setResolutionHeight(resolutionHeight);
        return copy;
    }

    /**
     * Returns only the name, which is null until setName is called.
     */
    @Override
    public String toString() {
        return name;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getMinecraftVersion() { return minecraftVersion; }
    public void setMinecraftVersion(String minecraftVersion) { this.minecraftVersion = minecraftVersion; }
    public String getLoader() { return loader; }
    public void setLoader(String loader) { this.loader = loader; }
    public int getRamGb() { return ramGb; }
    public void setRamGb(int ramGb) { this.ramGb = ramGb; }
    public String getJavaPath() { return javaPath; }
    public void setJavaPath(String javaPath) { this.javaPath = javaPath; }
    public String getGameDirectory() { return gameDirectory; }
    public void setGameDirectory(String gameDirectory) { this.gameDirectory = gameDirectory; }
    public String getModsDirectory() { return modsDirectory; }
    public void setModsDirectory(String modsDirectory) { this.modsDirectory = modsDirectory; }
    /**
     * Returns the live list, not a copy, so callers that add to it change the profile itself.
     */
    public List<String> getJvmArgs() { return jvmArgs; }
    public void setJvmArgs(List<String> jvmArgs) { this.jvmArgs = jvmArgs; }
    public List<String> getGameArgs() { return gameArgs; }
    public void setGameArgs(List<String> gameArgs) { this.gameArgs = gameArgs; }
    public int getResolutionWidth() { return resolutionWidth; }
    public void setResolutionWidth(int resolutionWidth) { this.resolutionWidth = resolutionWidth; }
    public int getResolutionHeight() { return resolutionHeight; }
    public void setResolutionHeight(int resolutionHeight) { this.resolutionHeight = resolutionHeight; }
    public String getLastUsedAt() { return lastUsedAt; }
    public void setLastUsedAt(String lastUsedAt) { this.lastUsedAt = lastUsedAt; }
    public String getCreatedAt() { return createdAt; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
}
