/*
 * Looks up Fabric loader metadata for a game version, chooses a loader, and downloads the loader,
 * intermediary and common libraries into a Maven-style library tree. check is the single metadata
 * query, and both install and isInstalled call it again. mavenPath maps coordinates to the
 * relative jar path used both on disk and in the repository URL. install returns the jar paths in
 * download order together with the client main class.
 */
package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrovan.launcher.model.FabricAvailability;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class FabricService {
    /**
     * The game version is appended directly to this root to form the lookup URL.
     */
    public static final String META_ROOT = "https://meta.fabricmc.net/v2/versions/loader/";
    private final DownloadService downloads;
    private final ObjectMapper mapper = new ObjectMapper();

    public FabricService(DownloadService downloads) {
        this.downloads = downloads;
    }

    /**
     * Chooses the first entry whose loader is marked stable and otherwise falls back to the first
     * entry. For entries [unstable A, stable B, stable C], B is chosen. A response that is not an
     * array, or is an empty array, yields available=false with null metadata. Read failures become
     * IllegalStateException.
     */
    public FabricAvailability check(String minecraftVersion) {
        try {
            JsonNode loaders = mapper.readTree(downloads.getText(META_ROOT + minecraftVersion));
            if (!loaders.isArray() || loaders.isEmpty()) {
                return new FabricAvailability(false, "", null,
                        "Fabric loader for " + minecraftVersion + " is not available yet.");
            }
            JsonNode selected = loaders.get(0);
            for (JsonNode candidate : loaders) {
                if (candidate.path("loader").path("stable").asBoolean(false)) {
                    selected = candidate;
                    break;
                }
            }
            String version = selected.path("loader").path("version").asText();
            return new FabricAvailability(true, version, selected, "Fabric " + version + " is available.");
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to read Fabric loader metadata", exception);
        }
    }

    /**
     * Fetches the metadata again rather than reusing an earlier check. The classpath order is
     * loader, intermediary, then the common libraries in metadata order. force is passed through
     * to each download.
     */
    public FabricInstallResult install(String minecraftVersion, Path librariesDirectory, boolean force) {
        FabricAvailability availability = check(minecraftVersion);
        if (!availability.available()) throw new IllegalStateException(availability.message());
        JsonNode metadata = availability.metadata();
        List<Path> classpath = new ArrayList<>();
        installMaven(metadata.path("loader").path("maven").asText(), "https://maven.fabricmc.net/", librariesDirectory, force, classpath);
        installMaven(metadata.path("intermediary").path("maven").asText(), "https://maven.fabricmc.net/", librariesDirectory, force, classpath);
        for (JsonNode library : metadata.path("launcherMeta").path("libraries").path("common")) {
            // A library without its own url falls back to the Fabric Maven repository.
            installMaven(library.path("name").asText(), library.path("url").asText("https://maven.fabricmc.net/"), librariesDirectory, force, classpath);
        }
        // If the metadata has no client main class, the Knot client class name is used.
        String mainClass = metadata.path("launcherMeta").path("mainClass").path("client").asText("net.fabricmc.loader.impl.launch.knot.KnotClient");
        return new FabricInstallResult(availability.loaderVersion(), mainClass, classpath);
    }

    /**
     * Checks only that the loader jar exists. Intermediary and library jars are not checked. Any
     * runtime failure, including unreachable metadata or a malformed coordinate, returns false.
     */
    public boolean isInstalled(String minecraftVersion, Path librariesDirectory) {
        try {
            FabricAvailability availability = check(minecraftVersion);
            if (!availability.available()) return false;
            String coordinate = availability.metadata().path("loader").path("maven").asText();
            return Files.isRegularFile(librariesDirectory.resolve(mavenPath(coordinate)));
        } catch (RuntimeException exception) {
            return false;
        }
    }

    private void installMaven(String coordinate, String repository, Path librariesDirectory, boolean force, List<Path> classpath) {
        // A missing metadata field arrives here as an empty string and is skipped, so nothing is
        // added to the classpath for it.
        if (coordinate == null || coordinate.isBlank()) return;
        Path relative = mavenPath(coordinate);
        Path target = librariesDirectory.resolve(relative);
        String base = repository.endsWith("/") ? repository : repository + "/";
        // Backslashes from a Windows Path are turned into forward slashes so the relative path
        // works as a URL.
        downloads.download(base + relative.toString().replace('\\', '/'), target, null, force);
        classpath.add(target);
    }

    /**
     * "net.fabricmc:fabric-loader:0.16.0" maps to
     * net/fabricmc/fabric-loader/0.16.0/fabric-loader-0.16.0.jar. A fourth part becomes a
     * classifier, so "g:a:1.0:natives" maps to g/a/1.0/a-1.0-natives.jar. Parts beyond the fourth
     * are ignored. Fewer than three parts throws IllegalArgumentException.
     */
    static Path mavenPath(String coordinate) {
        String[] parts = coordinate.split(":");
        if (parts.length < 3) throw new IllegalArgumentException("Invalid Maven coordinate: " + coordinate);
        String group = parts[0].replace('.', '/');
        String artifact = parts[1];
        String version = parts[2];
        String classifier = parts.length > 3 ? "-" + parts[3] : "";
        return Path.of(group, artifact, version, artifact + "-" + version + classifier + ".jar");
    }

    public record FabricInstallResult(String loaderVersion, String mainClass, List<Path> classpath) {}
}
