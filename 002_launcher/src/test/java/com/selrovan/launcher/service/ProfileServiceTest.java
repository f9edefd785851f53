/*
 * Checks ProfileService against a profiles.json file in a temporary folder. Loading a missing,
 * empty or unreadable file yields one profile with id default. Each create, duplicate and delete
 * writes the list back, so a new service reloads it. A file that fails to parse is kept aside
 * under a profiles.json.broken- name.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.model.LauncherProfile;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ProfileServiceTest {
    @TempDir
    Path dir;

    @Test
    void profilesAreCreatedDuplicatedDeletedAndSaved() {
        Path file = dir.resolve("profiles.json");
        ProfileService service = new ProfileService(file);
        // The file does not exist yet, so load creates it holding only the default profile.
        List<LauncherProfile> profiles = service.load();
        assertEquals(List.of("default"), profiles.stream().map(LauncherProfile::getId).toList());
        assertTrue(Files.isRegularFile(file));

        LauncherProfile created = service.create(profiles, "Speedrun");
        created.setRamGb(6);
        // The copy keeps the 6 set after create, so duplicate copies the profile's current fields
        // while giving it a new id.
        LauncherProfile copy = service.duplicate(profiles, created);
        assertNotEquals(created.getId(), copy.getId());
        assertEquals(6, copy.getRamGb());

        // A second service reading the same file shows that create and duplicate each saved it,
        // with the copy named after its source plus Copy.
        List<LauncherProfile> reloaded = new ProfileService(file).load();
        assertEquals(List.of("Default", "Speedrun", "Speedrun Copy"), reloaded.stream().map(LauncherProfile::getName).toList());
        assertEquals(6, service.find(reloaded, copy.getId()).orElseThrow().getRamGb());

        assertTrue(service.delete(profiles, created));
        assertEquals(List.of("Default", "Speedrun Copy"), new ProfileService(file).load().stream().map(LauncherProfile::getName).toList());
    }

    @Test
    void theListIsNeverEmpty() throws IOException {
        Path file = dir.resolve("profiles.json");
        ProfileService service = new ProfileService(file);
        Files.writeString(file, "[]");
        List<LauncherProfile> profiles = service.load();
        assertEquals(List.of("default"), profiles.stream().map(LauncherProfile::getId).toList());
        // Deleting the last profile is refused and returns false, so the list never becomes empty.
        assertFalse(service.delete(profiles, profiles.get(0)));
        assertEquals(1, service.load().size());

        Files.writeString(file, "{broken");
        assertEquals("default", service.load().get(0).getId());
        try (Stream<Path> files = Files.list(dir)) {
            Path broken = files.filter(path -> path.getFileName().toString().startsWith("profiles.json.broken-")).findFirst().orElseThrow();
            assertEquals("{broken", Files.readString(broken));
        }
    }
}
