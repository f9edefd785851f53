package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrovan.launcher.model.VersionAvailability;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * Looks versions up in Mojang's official version manifest and keeps each version's JSON under
 * versions/&lt;version&gt;/ in the game directory.
 */
public class MinecraftVersionService {
    public static final String MANIFEST_URL = "https://piston-meta.mojang.com/mc/game/version_manifest_v2.json";
    private final DownloadService downloads;
    private final ObjectMapper mapper = new ObjectMapper();

    public MinecraftVersionService(DownloadService downloads) {
        this.downloads = downloads;
    }

    /**
     * Never throws: an unknown version or a manifest that cannot be fetched or read gives
     * available false with a message saying which.
     */
    public VersionAvailability check(String version) {
        JsonNode entry;
        try {
            entry = manifestEntry(version);
        } catch (IllegalStateException exception) {
            // Only IllegalStateException is caught: manifestEntry reports both network failures
            // and invalid JSON that way.
            return new VersionAvailability(false, version, "", "Unable to read the Minecraft version manifest: " + exception.getMessage());
        }
        if (entry == null) {
            return new VersionAvailability(false, version, "", "Minecraft " + version + " is not in the official version manifest.");
        }
        // The url leads to the version's own JSON, the file loadMetadata downloads.
        return new VersionAvailability(true, version, entry.path("url").asText(), "Minecraft " + version + " is available.");
    }

    /**
     * The manifest is only read when the JSON is missing or force is on, so an installed version
     * loads without the network.
     */
    public JsonNode loadMetadata(String version, Path gameDirectory, boolean force) {
        // The file is versions/<version>/<version>.json under the game directory.
        Path file = versionDirectory(version, gameDirectory).resolve(version + ".json");
        if (force || !Files.isRegularFile(file)) {
            JsonNode entry = manifestEntry(version);
            if (entry == null) throw new IllegalStateException("Minecraft " + version + " is not in the official version manifest.");
            // The manifest's sha1 checks the download. Force passes through, so an existing file
            // is fetched again.
            downloads.download(entry.path("url").asText(), file, entry.path("sha1").asText(), force);
        }
        try {
            return mapper.readTree(file.toFile());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read the Minecraft version file " + file, exception);
        }
    }

    public boolean isInstalled(String version, Path gameDirectory) {
        Path directory = versionDirectory(version, gameDirectory);
        // Both the JSON and the jar must exist. loadMetadata writes only the JSON, so a version
        // can have metadata and still count as not installed.
        return Files.isRegularFile(directory.resolve(version + ".json")) && Files.isRegularFile(directory.resolve(version + ".jar"));
    }

    /**
     * The manifest's entry for the version, or null when the manifest does not list it.
     */
    private JsonNode manifestEntry(String version) {
        JsonNode manifest;
        try {
            // The manifest is fetched on every call; nothing is cached.
            manifest = mapper.readTree(downloads.getText(MANIFEST_URL));
        } catch (IOException exception) {
            throw new IllegalStateException("The Minecraft version manifest is not valid JSON.", exception);
        }
        for (JsonNode entry : manifest.path("versions")) {
            // The id must match exactly, case included.
            if (version.equals(entry.path("id").asText())) return entry;
        }
        return null;
    }

    private Path versionDirectory(String version, Path gameDirectory) {
        return gameDirectory.resolve("versions").resolve(version);
    }
}
