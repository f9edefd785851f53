/*
 * Exercises ModService on a temporary mods folder. Files are listed in name order, with the
 * enabled flag taken from a .disabled suffix and a compatibility label taken from the jar's
 * entries. setEnabled and remove then rename or delete those files on disk.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.ManagedMod;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

class ModServiceTest {
    @Test
    void modsAreListedEnabledDisabledAndRemoved(@TempDir Path dir) throws IOException {
        LauncherProfile profile = LauncherProfile.createNew("Mods");
        profile.setModsDirectory(dir.resolve("mods").toString());
        ModService service = new ModService();
        Path mods = service.ensure(profile);
        jar(mods.resolve("b-fabric.jar"), "fabric.mod.json");
        jar(mods.resolve("a-plain.jar.disabled"), "META-INF/MANIFEST.MF");
        // A file that is not a zip archive is still listed, as an enabled mod marked Unknown,
        // while notes.txt is left out for lacking a jar name.
        Files.writeString(mods.resolve("c-broken.jar"), "not a zip");
        Files.writeString(mods.resolve("notes.txt"), "not a mod");

        List<ManagedMod> listed = service.list(profile);
        // Sorting is by file name, so a-plain.jar.disabled comes first even though it is disabled.
        assertEquals(List.of("a-plain.jar.disabled", "b-fabric.jar", "c-broken.jar"), listed.stream().map(ManagedMod::fileName).toList());
        assertEquals(List.of(false, true, true), listed.stream().map(ManagedMod::enabled).toList());
        assertEquals(List.of("Unknown", "Fabric", "Unknown"), listed.stream().map(ManagedMod::compatibility).toList());

        // Toggling adds or strips the .disabled suffix, so the second listing sees the new file
        // names.
        service.setEnabled(profile, listed.get(0), true);
        service.setEnabled(profile, listed.get(1), false);
        listed = service.list(profile);
        assertEquals(List.of("a-plain.jar", "b-fabric.jar.disabled", "c-broken.jar"), listed.stream().map(ManagedMod::fileName).toList());
        assertEquals(List.of(true, false, true), listed.stream().map(ManagedMod::enabled).toList());

        service.remove(listed.get(2));
        assertFalse(Files.exists(mods.resolve("c-broken.jar")));
        assertEquals(2, service.list(profile).size());
    }

    /**
     * Writes a one-entry zip whose entry name alone decides the detected label; fabric.mod.json
     * gives Fabric.
     */
    private static void jar(Path path, String entry) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write("{}".getBytes());
            zip.closeEntry();
        }
    }
}
