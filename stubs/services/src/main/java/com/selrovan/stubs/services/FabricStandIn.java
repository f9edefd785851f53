package com.selrovan.stubs.services;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.selrovan.stubs.services.ServicesStandIn.object;

/**
 * Stand-in for Fabric's meta.fabricmc.net (/v2/versions/loader/&lt;game version&gt;) and
 * maven.fabricmc.net (the loader, intermediary, library and Fabric API jars, built here). Fabric
 * exists for 1.21.11 only: a newer unstable loader and an older stable one.
 */
final class FabricStandIn implements HttpHandler {
    private static final String MAVEN = "https://maven.fabricmc.net/";
    private static final String MIXIN = "net.fabricmc:sponge-mixin:0.15.5+mixin.0.8.7";
    private static final String FABRIC_API = "net.fabricmc.fabric-api:fabric-api:0.141.4+1.21.11";
    private final List<Object> loaders = new ArrayList<>();

    FabricStandIn(ServicesStandIn services) {
        String intermediary = "net.fabricmc:intermediary:" + MojangStandIn.VERSION;
        // These jars, and the loader jars below, are published with no entries, unlike Fabric's,
        // which hold the mappings and classes.
        publishJar(services, intermediary, Map.of());
        publishJar(services, MIXIN, Map.of());
        publishJar(services, FABRIC_API, Map.of("fabric.mod.json", ServicesStandIn.toJson(object(
                "schemaVersion", 1, "id", "fabric-api", "version", "0.141.4+1.21.11", "name", "Fabric API",
                "environment", "*"))));
        int build = 2;
        for (String[] loader : new String[][] {{"0.17.0-beta.1", "false"}, {"0.16.14", "true"}}) {
            String coordinate = "net.fabricmc:fabric-loader:" + loader[0];
            publishJar(services, coordinate, Map.of());
            loaders.add(object(
                    "loader", object("separator", "+", "build", build--, "maven", coordinate,
                            "version", loader[0], "stable", Boolean.parseBoolean(loader[1])),
                    "intermediary", object("maven", intermediary, "version", MojangStandIn.VERSION, "stable", true),
                    "launcherMeta", object(
                            "version", 2,
                            "min_java_version", 21,
                            "libraries", object("client", List.of(), "common", List.of(object("name", MIXIN, "url", MAVEN)), "server", List.of()),
                            "mainClass", object("client", "net.fabricmc.loader.impl.launch.knot.KnotClient",
                                    "server", "net.fabricmc.loader.impl.launch.knot.KnotServer"))));
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/v2/versions/loader/";
        // Only the per-game-version list is served; Fabric's meta also answers /v2/versions/loader
        // alone and a game version followed by a loader version, and both give 404 here.
        if (!path.startsWith(prefix) || path.substring(prefix.length()).contains("/")) {
            ServicesStandIn.json(exchange, 404, object("error", "not_found"));
            return;
        }
        boolean known = path.substring(prefix.length()).equals(MojangStandIn.VERSION);
        ServicesStandIn.json(exchange, 200, known ? loaders : List.of());
    }

    /**
     * Serves a jar at its Maven path under maven.fabricmc.net.
     */
    private static void publishJar(ServicesStandIn services, String coordinate, Map<String, byte[]> entries) {
        String[] parts = coordinate.split(":");
        String path = parts[0].replace('.', '/') + "/" + parts[1] + "/" + parts[2] + "/" + parts[1] + "-" + parts[2] + ".jar";
        services.publish("maven.fabricmc.net/" + path, ServicesStandIn.jar(entries));
    }
}
