/*
 * Each message is redacted, stamped with the local time and its level, then kept in memory,
 * appended to a dated file and passed to listeners. All of this happens inside one synchronized
 * write, so concurrent callers such as the game output thread share a single order. snapshot, text
 * and export read the in-memory list, which clear empties without touching the file.
 */
package com.selrovan.launcher.service;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class LogService {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    private final Path logsDirectory;
    private final Path activeLog;
    private final List<String> entries = new CopyOnWriteArrayList<>();
    private final List<Consumer<String>> listeners = new CopyOnWriteArrayList<>();

    public LogService(Path logsDirectory) {
        this.logsDirectory = logsDirectory;
        // The file name is fixed from the date at construction, so an instance running past
        // midnight keeps appending to the earlier day's file.
        this.activeLog = logsDirectory.resolve("launcher-" + LocalDate.now() + ".log");
        try { Files.createDirectories(logsDirectory); } catch (IOException exception) { throw new IllegalStateException("Unable to create launcher logs directory", exception); }
    }

    public void info(String message) { write("INFO", message); }
    public void warn(String message) { write("WARN", message); }
    public void error(String message) { write("ERROR", message); }
    public void addListener(Consumer<String> listener) { listeners.add(listener); }
    public List<String> snapshot() { return new ArrayList<>(entries); }
    public String text() { return String.join(System.lineSeparator(), entries); }
    /**
     * Listeners receive an empty string as the signal that the log was cleared.
     */
    public void clear() { entries.clear(); listeners.forEach(listener -> listener.accept("")); }
    public Path export(Path target) { try { Files.writeString(target, text()); return target; } catch (IOException exception) { throw new IllegalStateException("Unable to export logs", exception); } }
    public Path logsDirectory() { return logsDirectory; }

    public static String redact(String value) {
        if (value == null) return "";
        // Example: "--accessToken abc123" becomes "--accessToken <redacted>", and
        // "refresh_token=xyz,rest" becomes "refresh_token=<redacted>,rest". The hidden value stops
        // at whitespace, a comma or a closing brace.
        return value.replaceAll("(?i)(--accessToken\\s+)[^\\s]+", "$1<redacted>")
                .replaceAll("(?i)(access[_-]?token[\\\"'=:\\s]+)[^\\s,}]+", "$1<redacted>")
                .replaceAll("(?i)(refresh[_-]?token[\\\"'=:\\s]+)[^\\s,}]+", "$1<redacted>");
    }

    private synchronized void write(String level, String message) {
        String line = "[" + LocalTime.now().format(TIME) + "] " + level + " " + redact(message);
        entries.add(line);
        // A failed file write is ignored, and the line still reaches memory and listeners.
        try { Files.writeString(activeLog, line + System.lineSeparator(), StandardOpenOption.CREATE, StandardOpenOption.APPEND); } catch (IOException ignored) {}
        listeners.forEach(listener -> listener.accept(line));
    }
}
