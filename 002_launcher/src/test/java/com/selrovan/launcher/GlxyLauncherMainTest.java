/*
 * Runs the launcher's --smoke-test entry point with user.home pointed at a temporary folder and
 * standard output captured, then checks the six printed lines and that the settings and profiles
 * files now exist. Both process-wide settings are swapped and then restored in a finally block, so
 * a failing main still hands later tests their real home and stream.
 */
package com.selrovan.launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

class GlxyLauncherMainTest {
    @TempDir
    Path home;

    @Test
    void smokeTestCreatesSettingsAndProfilesAndPrintsCounts() {
        // With APPDATA set the launcher's files would land there instead of under user.home.
        assumeTrue(System.getenv("APPDATA") == null);
        String oldHome = System.getProperty("user.home");
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setProperty("user.home", home.toString());
        // Autoflush is on and the charset is UTF-8, so everything main prints is in the buffer
        // before it is decoded with the same charset below.
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            GlxyLauncherMain.main(new String[] {"--smoke-test"});
        } finally {
            System.setOut(oldOut);
            System.setProperty("user.home", oldHome);
        }

        // Without APPDATA the launcher's data folder is user.home/.glxy-client/GLXY Client, and
        // the printed settings path must match it exactly.
        Path appData = home.resolve(".glxy-client").resolve("GLXY Client");
        List<String> lines = out.toString(StandardCharsets.UTF_8).lines().toList();
        assertEquals(6, lines.size());
        assertEquals(List.of("GLXY launcher smoke test ok", "Settings: " + appData.resolve("launcher-settings.json"),
                "Version: 1.21.11", "Profiles: 1"), lines.subList(0, 4));
        // Only the shape of the Java 21 line is checked, because its value depends on the Java
        // installed on the machine running the test.
        assertTrue(lines.get(4).matches("Java 21: (true|false)"));
        assertEquals("Safe mods: 6", lines.get(5));
        assertTrue(Files.isRegularFile(appData.resolve("launcher-settings.json")));
        assertTrue(Files.isRegularFile(appData.resolve("profiles.json")));
    }
}
