package com.selrovan.stubs.services;

import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static com.selrovan.stubs.services.ServicesStandIn.object;

/**
 * Stand-in for Modrinth's v2 API on api.modrinth.com (search with query and facets, a project's
 * versions filtered by loader and game version, a version by id) and the files and icons it names
 * on cdn.modrinth.com, built here. It holds five Fabric projects.
 */
final class ModrinthStandIn implements HttpHandler {
    private static final List<Project> PROJECTS = List.of(
            new Project("ZL4mK9pQ", "zoom-lens", "Zoom Lens", "Hold a key to zoom the camera in smoothly.", "lensworks", 48210, List.of("utility"), List.of(
                    new Release("Zl090aQx", "0.9.0", List.of("fabric"), List.of("1.20.1"), "2025-06-01T10:00:00Z", List.of()),
                    new Release("Zl100bRy", "1.0.0", List.of("fabric"), List.of("1.21.11"), "2025-12-12T10:00:00Z", List.of()),
                    new Release("Zl110cSz", "1.1.0", List.of("fabric"), List.of("1.21.11"), "2026-01-20T10:00:00Z", List.of()))),
            new Project("CK2tR8wZ", "config-kit", "Config Kit", "A small library that other mods use for their settings screens.", "kitsmith", 91200, List.of("library"), List.of(
                    new Release("Ck200dTa", "2.0.0", List.of("fabric"), List.of("1.21.11"), "2025-12-15T10:00:00Z", List.of()))),
            new Project("WM7hN3xB", "waypoint-marks", "Waypoint Marks", "Mark places in the world and see them on the HUD.", "mapfolk", 30500, List.of("utility"), List.of(
                    new Release("Wm130eUb", "1.3.0", List.of("fabric"), List.of("1.21.11"), "2026-01-05T10:00:00Z", List.of(
                            new Dependency("CK2tR8wZ", "Ck200dTa", "required"), new Dependency("ZL4mK9pQ", null, "optional"))))),
            new Project("CS5pQ1vD", "classic-sky", "Classic Sky", "Brings back the old sky colours.", "retrofolk", 12000, List.of("decoration"), List.of(
                    new Release("Cs100fVc", "1.0.0", List.of("fabric"), List.of("1.20.1"), "2024-08-01T10:00:00Z", List.of()))),
            new Project("CT9dF4kM", "chat-stamps", "Chat Stamps", "Adds a time stamp to each chat message.", "chatfolk", 7400, List.of("social"), List.of(
                    new Release("Ct100gWd", "1.0.0", List.of("fabric"), List.of("1.21.11"), "2026-01-10T10:00:00Z", List.of(
                            new Dependency("CK2tR8wZ", null, "required"))))));
    private final Map<String, Object> versions = new LinkedHashMap<>();
    private final Map<String, String> iconUrls = new LinkedHashMap<>();

    ModrinthStandIn(ServicesStandIn services) {
        for (Project project : PROJECTS) {
            iconUrls.put(project.id(), services.publish("cdn.modrinth.com/data/" + project.id() + "/icon.png", icon(project.id().hashCode())));
            for (Release release : project.releases()) versions.put(release.id(), version(services, project, release));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Map<String, String> query = ServicesStandIn.parameters(exchange.getRequestURI().getRawQuery());
        // Only three routes are served; other Modrinth routes, such as a single project, a file by
        // hash or several versions at once, give 404 here.
        if (path.length == 3 && path[2].equals("search")) {
            // Only query and facets are read; Modrinth's index, offset and limit parameters are
            // ignored, so every search returns at most the first ten hits.
            ServicesStandIn.json(exchange, 200, search(query.getOrDefault("query", ""), query.getOrDefault("facets", "[]")));
        } else if (path.length == 5 && path[2].equals("project") && path[4].equals("version") && project(path[3]) != null) {
            ServicesStandIn.json(exchange, 200, projectVersions(project(path[3]), query.get("loaders"), query.get("game_versions")));
        } else if (path.length == 4 && path[2].equals("version") && versions.containsKey(path[3])) {
            ServicesStandIn.json(exchange, 200, versions.get(path[3]));
        } else {
            ServicesStandIn.json(exchange, 404, object("error", "not_found", "description", "the requested route does not exist"));
        }
    }

    /**
     * Facets: an AND of OR-groups of "key:value", keys categories (loaders count as categories),
     * versions (game versions) and project_type (every project here is a mod).
     */
    private Map<String, Object> search(String text, String facets) {
        String needle = text.toLowerCase(Locale.ROOT);
        List<List<String>> groups = ServicesStandIn.GSON.fromJson(facets, new TypeToken<List<List<String>>>() { }.getType());
        List<Object> hits = new ArrayList<>();
        // Hits are always ordered by downloads, while Modrinth ranks by relevance unless another
        // index is asked for.
        PROJECTS.stream()
                .filter(project -> (project.title() + "\n" + project.slug() + "\n" + project.description()).toLowerCase(Locale.ROOT).contains(needle))
                .filter(project -> groups.stream().allMatch(group -> group.stream().anyMatch(facet -> hasFacet(project, facet))))
                .sorted(Comparator.comparingLong(Project::downloads).reversed())
                .limit(10)
                .forEach(project -> hits.add(object("project_id", project.id(), "project_type", "mod", "slug", project.slug(),
                        "author", project.author(), "title", project.title(), "description", project.description(),
                        "categories", categories(project), "versions", gameVersions(project), "downloads", project.downloads(),
                        "icon_url", iconUrls.get(project.id()), "latest_version", project.releases().stream().max(Comparator.comparing(Release::published)).orElseThrow().id())));
        // total_hits counts only the hits returned, so it never exceeds 10, whereas Modrinth
        // reports every match.
        return object("hits", hits, "offset", 0, "limit", 10, "total_hits", hits.size());
    }

    private static boolean hasFacet(Project project, String facet) {
        String key = facet.substring(0, Math.max(0, facet.indexOf(':')));
        String value = facet.substring(facet.indexOf(':') + 1);
        // Other facet keys, such as client_side or license, which Modrinth filters on, match no
        // project here, and only the ':' form is read.
        return switch (key) {
            case "categories" -> categories(project).contains(value);
            case "versions" -> gameVersions(project).contains(value);
            case "project_type" -> value.equals("mod");
            default -> false;
        };
    }

    /**
     * Versions matching any given loader and any given game version (a missing filter matches
     * all), newest first.
     */
    private List<Object> projectVersions(Project project, String loaders, String gameVersions) {
        List<String> wantedLoaders = loaders == null ? null : ServicesStandIn.GSON.fromJson(loaders, new TypeToken<List<String>>() { }.getType());
        List<String> wantedGameVersions = gameVersions == null ? null : ServicesStandIn.GSON.fromJson(gameVersions, new TypeToken<List<String>>() { }.getType());
        List<Object> matching = new ArrayList<>();
        // Only loaders and game_versions are read; Modrinth's featured filter is ignored, so
        // featured=true still returns every matching version.
        project.releases().stream()
                .filter(release -> wantedLoaders == null || release.loaders().stream().anyMatch(wantedLoaders::contains))
                .filter(release -> wantedGameVersions == null || release.gameVersions().stream().anyMatch(wantedGameVersions::contains))
                .sorted(Comparator.comparing(Release::published).reversed())
                .forEach(release -> matching.add(versions.get(release.id())));
        return matching;
    }

    private static Project project(String idOrSlug) {
        return PROJECTS.stream().filter(project -> project.id().equals(idOrSlug) || project.slug().equals(idOrSlug)).findFirst().orElse(null);
    }

    private static List<String> categories(Project project) {
        Set<String> categories = new LinkedHashSet<>();
        project.releases().forEach(release -> categories.addAll(release.loaders()));
        categories.addAll(project.categories());
        return new ArrayList<>(categories);
    }

    private static List<String> gameVersions(Project project) {
        Set<String> gameVersions = new LinkedHashSet<>();
        project.releases().forEach(release -> gameVersions.addAll(release.gameVersions()));
        return new ArrayList<>(gameVersions);
    }

    /**
     * The version's JSON, with its file built and published: a jar holding a fabric.mod.json.
     */
    private static Map<String, Object> version(ServicesStandIn services, Project project, Release release) {
        Map<String, Object> depends = new LinkedHashMap<>();
        List<Object> dependencies = new ArrayList<>();
        for (Dependency dependency : release.dependencies()) {
            if (dependency.type().equals("required")) depends.put(project(dependency.projectId()).slug(), "*");
            dependencies.add(object("version_id", dependency.versionId(), "project_id", dependency.projectId(),
                    "dependency_type", dependency.type()));
        }
        byte[] jar = ServicesStandIn.jar(Map.of("fabric.mod.json", ServicesStandIn.toJson(object(
                "schemaVersion", 1, "id", project.slug(), "version", release.number(), "name", project.title(),
                "description", project.description(), "environment", "*", "depends", depends))));
        String fileName = project.slug() + "-" + release.number() + ".jar";
        String url = services.publish("cdn.modrinth.com/data/" + project.id() + "/versions/" + release.id() + "/" + fileName, jar);
        // Every version is a listed release, where Modrinth also has beta and alpha types; fields
        // such as changelog, downloads and author_id are left out.
        return object("id", release.id(), "project_id", project.id(), "name", project.title() + " " + release.number(),
                "version_number", release.number(), "game_versions", release.gameVersions(), "loaders", release.loaders(),
                "version_type", "release", "status", "listed", "date_published", release.published(),
                "dependencies", dependencies,
                "files", List.of(object("hashes", object("sha1", ServicesStandIn.sha1(jar)),
                        "url", url, "filename", fileName, "primary", true, "size", jar.length)));
    }

    /**
     * A 16 by 16 PNG of one colour.
     */
    private static byte[] icon(int colour) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) for (int y = 0; y < 16; y++) image.setRGB(x, y, new Color(colour).getRGB());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", bytes);
        } catch (IOException exception) {
            throw new IllegalStateException("A stand-in icon could not be drawn.", exception);
        }
        return bytes.toByteArray();
    }

    private record Project(String id, String slug, String title, String description, String author, long downloads,
                           List<String> categories, List<Release> releases) {
    }

    private record Release(String id, String number, List<String> loaders, List<String> gameVersions, String published,
                           List<Dependency> dependencies) {
    }

    private record Dependency(String projectId, String versionId, String type) {
    }
}
