package com.selrovan.launcher.service;

import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.ManagedMod;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

/**
 * Lists and changes the mod files in a profile's mods directory; a mod is disabled by renaming
 * "name.jar" to "name.jar.disabled", which Fabric does not load.
 */
public class ModService {
    private static final String DISABLED = ".disabled";

    /**
     * Creates the directory when missing and returns it.
     */
    public Path ensure(LauncherProfile profile) {
        Path modsDirectory = Path.of(profile.getModsDirectory());
        try {
            Files.createDirectories(modsDirectory);
            return modsDirectory;
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to create the mods folder " + modsDirectory, exception);
        }
    }

    /**
     * Only "*.jar" and "*.jar.disabled" files count, sorted by file name; other files are left out.
     */
    public List<ManagedMod> list(LauncherProfile profile) {
        List<ManagedMod> mods = new ArrayList<>();
        // ensure creates the folder first, so a missing folder gives an empty list, not an error.
        try (Stream<Path> files = Files.list(ensure(profile))) {
            for (Path path : files.filter(Files::isRegularFile).toList()) {
                String name = path.getFileName().toString();
                // A ".jar.disabled" name does not end with ".jar", so each file matches at most
                // one branch.
                if (name.endsWith(".jar")) mods.add(new ManagedMod(path, name, true, compatibility(path)));
                else if (name.endsWith(".jar" + DISABLED)) mods.add(new ManagedMod(path, name, false, compatibility(path)));
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to list the mods in " + profile.getModsDirectory(), exception);
        }
        // Names are compared as plain strings, case-sensitive, so upper-case names sort before
        // lower-case ones.
        mods.sort(Comparator.comparing(ManagedMod::fileName));
        return mods;
    }

    /**
     * Renames the file between the two endings; a mod already in the asked state is left as it
     * is. An existing file of the target name is never overwritten.
     */
    public void setEnabled(LauncherProfile profile, ManagedMod mod, boolean enabled) {
        if (mod.enabled() == enabled) return;
        // Enabling cuts the suffix by length and relies on the name ending in ".disabled", as it
        // does for mods listed as disabled.
        String name = enabled
                ? mod.fileName().substring(0, mod.fileName().length() - DISABLED.length())
                : mod.fileName() + DISABLED;
        try {
            // The new name is resolved in the profile's mods folder, not in the folder of
            // mod.path().
            Files.move(mod.path(), ensure(profile).resolve(name));
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to " + (enabled ? "enable " : "disable ") + mod.fileName(), exception);
        }
    }

    public void remove(ManagedMod mod) {
        try {
            // A mod already gone is not an error.
            Files.deleteIfExists(mod.path());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to remove " + mod.fileName(), exception);
        }
    }

    /**
     * "Fabric" when the jar holds a fabric.mod.json at its root; an unreadable jar counts as
     * "Unknown".
     */
    private String compatibility(Path jar) {
        try (ZipFile zip = new ZipFile(jar.toFile())) {
            // Only an entry at the jar root counts; a fabric.mod.json in a subfolder does not.
            return zip.getEntry("fabric.mod.json") != null ? "Fabric" : "Unknown";
        } catch (IOException exception) {
            return "Unknown";
        }
    }
}
