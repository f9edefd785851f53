/*
 * Checks LauncherSettingsService.load on a file with invalid and null fields and on a file that is
 * not JSON at all. The first test shows that repair works field by field: bad values fall back to
 * defaults while valid ones, such as the theme colours and debugLogs, are kept. The second shows
 * that a broken file is renamed with a .broken- suffix and defaults are written in its place, so a
 * later load reads valid JSON and makes no new backup.
 */
package com.selrovan.launcher.config;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LauncherSettingsServiceTest {
    @TempDir
    Path dir;

    @Test
    void loadRepairsBadValuesAndKeepsGoodOnes() throws IOException {
        Path file = dir.resolve("launcher-settings.json");
        // The invalid values are the version 1.21.1, 0 GB of RAM, accent 1.5, 60 ms animation, and
        // null client ID and account; debugLogs and the three theme colours are valid and must
        // survive.
        Files.writeString(file, "{\"selectedVersion\":\"1.21.1\",\"ramGb\":0,\"accentIntensity\":1.5,"
                + "\"animationDurationMs\":60,\"debugLogs\":true,\"microsoftClientId\":null,\"mockAccount\":null,"
                + "\"theme\":{\"primary\":\"#112233\",\"secondary\":\"#445566\",\"background\":\"#000000\"}}");

        LauncherSettings settings = new LauncherSettingsService(file).load();

        // Each assertion pairs with a value from the file: 1.21.1 becomes 1.21.11, 0 GB becomes 4,
        // accent 1.5 becomes 0.85, 60 ms becomes 180, the null client ID becomes an empty string
        // and the null account becomes the signed-out account.
        assertEquals("1.21.11", settings.getSelectedVersion());
        assertEquals(4, settings.getRamGb());
        assertEquals(0.85, settings.getAccentIntensity());
        assertEquals(180, settings.getAnimationDurationMs());
        assertEquals("", settings.getMicrosoftClientId());
        assertEquals("Not signed in", settings.getMockAccount().getUsername());
        assertTrue(settings.isDebugLogs());
        assertEquals("#112233", settings.getTheme().getPrimary());
        assertEquals("#000000", settings.getTheme().getBackground());
    }

    @Test
    void brokenFileIsSetAsideAndDefaultsAreSaved() throws IOException {
        Path file = dir.resolve("launcher-settings.json");
        Files.writeString(file, "{not json");
        LauncherSettingsService service = new LauncherSettingsService(file);

        // A selected profile id of "default" shows that defaults were returned, since nothing
        // could be read from the broken text.
        assertEquals("default", service.load().getSelectedProfileId());

        try (Stream<Path> files = Files.list(dir)) {
            List<Path> broken = files.filter(path -> path.getFileName().toString()
                    .startsWith("launcher-settings.json.broken-")).toList();
            assertEquals(1, broken.size());
            // The backup holds the broken text unchanged, so the user's file can still be
            // inspected.
            assertEquals("{not json", Files.readString(broken.get(0)));
        }
        // The saved defaults read back as they were written, theme and account included.
        LauncherSettings reloaded = service.load();
        assertEquals("#8A2BFF", reloaded.getTheme().getPrimary());
        assertEquals("Not signed in", reloaded.getMockAccount().getUsername());
        try (Stream<Path> files = Files.list(dir)) {
            // Exactly two files remain, the saved defaults and one backup, because the second load
            // read valid JSON and set nothing aside.
            assertEquals(2, files.count());
        }
    }
}
