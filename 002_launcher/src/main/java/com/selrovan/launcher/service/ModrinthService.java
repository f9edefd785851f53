package com.selrovan.launcher.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.ModrinthMod;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Consumer;

/**
 * Searches Modrinth's v2 API for mods of one loader and game version, and installs a mod's newest
 * matching version with its required dependencies into a profile's mods folder.
 */
public class ModrinthService {
    public static final String API_ROOT = "https://api.modrinth.com/v2";
    private final DownloadService downloads;
    private final ObjectMapper mapper = new ObjectMapper();

    public ModrinthService(DownloadService downloads) {
        this.downloads = downloads;
    }

    /**
     * Facets are AND-ed: the loader as a category (lower case), the game version, and project
     * type mod.
     */
    public List<ModrinthMod> search(String query, String minecraftVersion, String loader) {
        // Each inner list is one OR group, and the groups are AND-ed. With one value each, all
        // three must hold, e.g. [["categories:fabric"],["versions:…"],["project_type:mod"]].
        String facets = json(List.of(
                List.of("categories:" + loader.toLowerCase(Locale.ROOT)),
                List.of("versions:" + minecraftVersion),
                List.of("project_type:mod")));
        // Both the query and the facets JSON are URL-encoded, since the JSON holds brackets and
        // quotes.
        JsonNode result = get(API_ROOT + "/search?query=" + encode(query) + "&facets=" + encode(facets));
        List<ModrinthMod> mods = new ArrayList<>();
        for (JsonNode hit : result.path("hits")) {
            // Missing description, author and icon become empty strings, and missing downloads
            // become 0.
            mods.add(new ModrinthMod(hit.path("project_id").asText(), hit.path("slug").asText(),
                    hit.path("title").asText(), hit.path("description").asText(""),
                    hit.path("author").asText(""), hit.path("downloads").asLong(),
                    hit.path("icon_url").asText("")));
        }
        return mods;
    }

    /**
     * Each required dependency is installed once, from the version it names or else its project's
     * newest matching version; dependencies of dependencies are not followed. Files already
     * present with the right sha1 are kept.
     */
    public InstallResult install(ModrinthMod mod, LauncherProfile profile, Consumer<String> progress) {
        // Lower-cased for the API filter; progress messages show the loader as the profile spells
        // it.
        String loader = profile.getLoader().toLowerCase(Locale.ROOT);
        String minecraftVersion = profile.getMinecraftVersion();
        Path modsDirectory = Path.of(profile.getModsDirectory());
        progress.accept("Finding " + mod.title() + " for " + profile.getLoader() + " " + minecraftVersion);
        JsonNode version = newestVersion(mod.projectId(), mod.title(), loader, minecraftVersion);
        List<Path> files = new ArrayList<>();
        // The mod's own file is added first, as InstallResult promises.
        files.add(installPrimaryFile(version, modsDirectory, progress));

        // Seeded with the mod's own id, so a dependency pointing back at it is not installed
        // again.
        Set<String> installed = new HashSet<>(Set.of(mod.projectId()));
        for (JsonNode dependency : version.path("dependencies")) {
            // Any dependency type other than "required" is skipped.
            if (!"required".equals(dependency.path("dependency_type").asText())) continue;
            String projectId = dependency.path("project_id").asText("");
            String versionId = dependency.path("version_id").asText("");
            // Keyed by project, or by version when the dependency names only a version.
            if (!installed.add(projectId.isEmpty() ? versionId : projectId)) continue;
            progress.accept("Resolving required dependency " + (projectId.isEmpty() ? versionId : projectId));
            JsonNode dependencyVersion = versionId.isEmpty()
                    ? newestVersion(projectId, projectId, loader, minecraftVersion)
                    : get(API_ROOT + "/version/" + encode(versionId));
            files.add(installPrimaryFile(dependencyVersion, modsDirectory, progress));
        }
        progress.accept(mod.title() + " " + version.path("version_number").asText() + " installed");
        return new InstallResult(version.path("version_number").asText(), files);
    }

    /**
     * Picks the latest date_published among the versions for the loader and game version; the
     * first listed wins a tie.
     */
    private JsonNode newestVersion(String projectId, String title, String loader, String minecraftVersion) {
        JsonNode versions = get(API_ROOT + "/project/" + encode(projectId) + "/version?loaders="
                + encode(json(List.of(loader))) + "&game_versions=" + encode(json(List.of(minecraftVersion))));
        JsonNode newest = null;
        for (JsonNode candidate : versions) {
            // The timestamps are compared as text, which orders them by time while they share one
            // ISO-8601 form. A missing date is "" and never beats another.
            if (newest == null || candidate.path("date_published").asText().compareTo(newest.path("date_published").asText()) > 0) {
                newest = candidate;
            }
        }
        if (newest == null) throw new IllegalStateException(title + " has no " + loader + " version for Minecraft " + minecraftVersion + ".");
        return newest;
    }

    /**
     * The file marked primary, or the first file when none is marked.
     */
    private Path installPrimaryFile(JsonNode version, Path modsDirectory, Consumer<String> progress) {
        JsonNode files = version.path("files");
        // A missing "files" field also counts as empty here.
        if (files.isEmpty()) throw new IllegalStateException("Modrinth version " + version.path("version_number").asText() + " has no files.");
        JsonNode file = files.get(0);
        for (JsonNode candidate : files) {
            if (candidate.path("primary").asBoolean(false)) {
                file = candidate;
                break;
            }
        }
        // The file is saved under the name Modrinth gives for it.
        Path target = modsDirectory.resolve(file.path("filename").asText());
        progress.accept("Downloading " + target.getFileName());
        // A missing sha1 becomes "", which download treats as no check. With force off, a present
        // file that matches is kept.
        downloads.download(file.path("url").asText(), target, file.path("hashes").path("sha1").asText(""), false);
        return target;
    }

    private JsonNode get(String url) {
        try {
            return mapper.readTree(downloads.getText(url));
        } catch (IOException exception) {
            throw new IllegalStateException("Modrinth returned an unreadable answer for " + url, exception);
        }
    }

    private String json(Object value) {
        try {
            return mapper.writeValueAsString(value);
        } catch (JsonProcessingException exception) {
            throw new IllegalStateException("Unable to build a Modrinth query", exception);
        }
    }

    /**
     * URLEncoder form-encodes, so a space becomes "+".
     */
    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /**
     * The installed version's number and every file written, the mod's own file first.
     */
    public record InstallResult(String versionNumber, List<Path> files) {}
}
