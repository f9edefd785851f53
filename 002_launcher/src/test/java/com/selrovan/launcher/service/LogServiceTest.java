/*
 * Logs an info line and an error line that hold tokens, then checks that the in-memory text, the
 * daily file and what the listener received all show <redacted> in place of each token while the
 * rest of the line is kept. export writes the in-memory text to a file, and clear empties memory
 * and sends an empty string to listeners but leaves the daily file as it was.
 */
package com.selrovan.launcher.service;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LogServiceTest {
    @Test
    void linesAreRedactedExportedAndCleared(@TempDir Path dir) throws IOException {
        LogService logs = new LogService(dir.resolve("logs"));
        List<String> seen = new ArrayList<>();
        logs.addListener(seen::add);
        logs.info("Launch command: java --accessToken secret-1 --version 1.21.11");
        // Covers both a --accessToken command-line argument and JSON access_token and
        // refresh_token fields, the second with a space after the colon.
        logs.error("{\"access_token\":\"secret-2\",\"refresh_token\": \"secret-3\"}");

        // The daily file is named launcher-<ISO date>.log inside the logs folder given to the
        // service.
        Path logFile = dir.resolve("logs").resolve("launcher-" + LocalDate.now() + ".log");
        String written = Files.readString(logFile);
        for (String text : List.of(logs.text(), written, String.join("\n", seen))) {
            assertFalse(text.contains("secret"), text);
            assertTrue(text.contains("INFO Launch command: java --accessToken <redacted> --version 1.21.11"), text);
            assertTrue(text.contains("ERROR {\"access_token\":\"<redacted>"), text);
        }

        Path exported = logs.export(dir.resolve("export.log"));
        assertEquals(logs.text(), Files.readString(exported));

        logs.clear();
        assertTrue(logs.snapshot().isEmpty());
        assertEquals("", seen.get(seen.size() - 1));
        assertEquals(written, Files.readString(logFile));
    }
}
