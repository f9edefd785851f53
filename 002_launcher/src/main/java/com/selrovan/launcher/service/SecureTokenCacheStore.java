package com.selrovan.launcher.service;

import java.io.IOException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Optional;
import java.util.Set;

/**
 * Keeps MSAL's serialized token cache in one file. Where the file system has POSIX permissions
 * the file is created readable and writable by its owner only, before any token is written.
 */
public class SecureTokenCacheStore {
    /**
     * Read and write for the owner; nothing for group or others.
     */
    private static final Set<PosixFilePermission> OWNER_ONLY = PosixFilePermissions.fromString("rw-------");
    private final Path file;

    public SecureTokenCacheStore(Path file) {
        this.file = file;
    }

    public boolean exists() {
        // A directory at this path counts as no saved account.
        return Files.isRegularFile(file);
    }

    public Optional<String> load() {
        // A missing file means no saved sign-in and is not an error; read failures still throw.
        if (!exists()) return Optional.empty();
        try {
            return Optional.of(Files.readString(file));
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read the saved Microsoft sign-in", exception);
        }
    }

    public void save(String serializedCache) {
        try {
            Files.createDirectories(file.getParent());
            // Where there is no POSIX view, the file keeps the file system's default permissions.
            if (FileSystems.getDefault().supportedFileAttributeViews().contains("posix")) {
                if (Files.notExists(file)) Files.createFile(file, PosixFilePermissions.asFileAttribute(OWNER_ONLY));
                // Also narrows a file left with wider permissions by an earlier run.
                Files.setPosixFilePermissions(file, OWNER_ONLY);
            }
            // Replaces any earlier cache content in full.
            Files.writeString(file, serializedCache);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save the Microsoft sign-in", exception);
        }
    }

    public void clear() {
        try {
            // Clearing when nothing is saved succeeds quietly.
            Files.deleteIfExists(file);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to remove the saved Microsoft sign-in", exception);
        }
    }
}
