package com.selrovan.launcher.service;

import com.selrovan.launcher.model.JavaInstallation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds a Java runtime by running it with -version and reading the version it prints.
 */
public class JavaService {
    private static final Pattern VERSION = Pattern.compile("version \"([^\"]+)\"");

    /**
     * Empty when the executable cannot be run or prints no version line. "21.0.5" gives major 21,
     * while the old scheme "1.8.0_402" gives 8.
     */
    public Optional<JavaInstallation> validate(Path executable) {
        try {
            // java -version prints to stderr, hence the merge. The output is read to its end
            // before waitFor, so a full pipe cannot stall the child.
            Process process = new ProcessBuilder(executable.toString(), "-version").redirectErrorStream(true).start();
            String output;
            try (InputStream input = process.getInputStream()) {
                output = new String(input.readAllBytes(), StandardCharsets.UTF_8);
            }
            process.waitFor();
            for (String line : output.split("\\R")) {
                Matcher matcher = VERSION.matcher(line);
                if (!matcher.find()) continue;
                // "21.0.5" splits into 21, 0, 5. "1.8.0_402" splits into 1, 8, 0, 402, and the
                // second part is used. A lone "1" stays 1.
                String[] parts = matcher.group(1).split("[._+-]");
                // A first part that is not a number throws, and the catch returns empty instead of
                // trying later lines.
                int major = Integer.parseInt("1".equals(parts[0]) && parts.length > 1 ? parts[1] : parts[0]);
                return Optional.of(new JavaInstallation(executable, major, line.trim()));
            }
            return Optional.empty();
        } catch (IOException | NumberFormatException exception) {
            return Optional.empty();
        } catch (InterruptedException exception) {
            Thread.currentThread().interrupt();
            return Optional.empty();
        }
    }

    /**
     * Tries the preferred path when not blank, then JAVA_HOME's java, then "java" as found on
     * PATH, and gives the first that is Java 21.
     */
    public Optional<JavaInstallation> detectJava21(String preferredPath) {
        List<Path> candidates = new ArrayList<>();
        if (preferredPath != null && !preferredPath.isBlank()) candidates.add(Path.of(preferredPath));
        String javaHome = System.getenv("JAVA_HOME");
        if (javaHome != null && !javaHome.isBlank()) candidates.add(Path.of(javaHome, "bin", "java"));
        // A bare "java" is resolved through PATH when the process starts.
        candidates.add(Path.of("java"));
        for (Path candidate : candidates) {
            Optional<JavaInstallation> installation = validate(candidate);
            // A runtime that runs but is not 21 is skipped rather than returned.
            if (installation.isPresent() && installation.get().isJava21()) return installation;
        }
        return Optional.empty();
    }
}
