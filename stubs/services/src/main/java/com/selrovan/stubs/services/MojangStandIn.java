/*
 * Builds every file for one game version in memory and publishes it through ServicesStandIn under
 * Mojang's host paths, tying manifest, version JSON, asset index, libraries and client jar
 * together by sha1 and size so a launcher can check each download.
 */
package com.selrovan.stubs.services;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static com.selrovan.stubs.services.ServicesStandIn.object;
import static com.selrovan.stubs.services.ServicesStandIn.sha1;
import static com.selrovan.stubs.services.ServicesStandIn.toJson;

/**
 * Stand-in for Mojang's download hosts: piston-meta.mojang.com (version manifest, version JSON,
 * asset index), piston-data.mojang.com (client jar), libraries.minecraft.net (libraries and a
 * natives jar) and resources.download.minecraft.net (asset objects). It holds one version,
 * 1.21.11, whose client jar is the game stand-in's jar.
 */
final class MojangStandIn {
    static final String VERSION = "1.21.11";
    private static final String ASSET_INDEX = "29";
    private static final String GAME_CLASS = "net.fabricmc.loader.impl.launch.knot.KnotClient";
    /**
     * Libraries taken from this stand-in's own classpath: Maven group:artifact and a class in it.
     */
    private static final String[][] LIBRARIES = {
            {"com.google.code.gson", "gson", "com.google.gson.Gson"},
            {"org.slf4j", "slf4j-api", "org.slf4j.LoggerFactory"},
            {"org.slf4j", "slf4j-simple", "org.slf4j.simple.SimpleLogger"},
    };
    private static final Map<String, String> ASSETS = new TreeMap<>(Map.of(
            "minecraft/lang/en_us.json", "{\"menu.singleplayer\": \"Singleplayer\", \"menu.quit\": \"Quit Game\"}\n",
            "minecraft/sounds.json", "{}\n"));

    private MojangStandIn() {
    }

    static void publish(ServicesStandIn services) {
        // The client.jar served here is the jar that holds GAME_CLASS, not Mojang's game client.
        byte[] client = ServicesStandIn.jarOf(GAME_CLASS);
        String clientSha1 = sha1(client);
        String clientUrl = services.publish("piston-data.mojang.com/v1/objects/" + clientSha1 + "/client.jar", client);

        List<Object> libraries = new ArrayList<>();
        for (String[] library : LIBRARIES) {
            String fileName = ServicesStandIn.location(library[2]).getFileName().toString();
            String version = fileName.substring(library[1].length() + 1, fileName.length() - ".jar".length());
            String path = library[0].replace('.', '/') + "/" + library[1] + "/" + version + "/" + fileName;
            libraries.add(object("name", library[0] + ":" + library[1] + ":" + version,
                    "downloads", object("artifact", download(services, path, ServicesStandIn.jarOf(library[2])))));
        }
        // A native library for linux only, shipped as a natives-linux classifier jar.
        byte[] natives = ServicesStandIn.jar(Map.of("libstandin-native.so", "stand-in native library for linux\n".getBytes(StandardCharsets.UTF_8)));
        // Unlike LWJGL's real natives jar, this one holds only a small text entry rather than a
        // shared library.
        libraries.add(object("name", "org.lwjgl:lwjgl:3.3.3",
                "downloads", object("classifiers", object("natives-linux",
                        download(services, "org/lwjgl/lwjgl/3.3.3/lwjgl-3.3.3-natives-linux.jar", natives))),
                "extract", object("exclude", List.of("META-INF/")),
                "natives", object("linux", "natives-linux"),
                "rules", List.of(object("action", "allow", "os", object("name", "linux")))));

        Map<String, Object> objects = new LinkedHashMap<>();
        for (Map.Entry<String, String> asset : ASSETS.entrySet()) {
            byte[] bytes = asset.getValue().getBytes(StandardCharsets.UTF_8);
            String hash = sha1(bytes);
            services.publish("resources.download.minecraft.net/" + hash.substring(0, 2) + "/" + hash, bytes);
            objects.put(asset.getKey(), object("hash", hash, "size", bytes.length));
        }
        byte[] assetIndex = toJson(object("objects", objects));
        String assetIndexSha1 = sha1(assetIndex);
        String assetIndexUrl = services.publish("piston-meta.mojang.com/v1/packages/" + assetIndexSha1 + "/" + ASSET_INDEX + ".json", assetIndex);

        byte[] version = toJson(object(
                "id", VERSION,
                "type", "release",
                "mainClass", "net.minecraft.client.main.Main",
                "assets", ASSET_INDEX,
                "assetIndex", object("id", ASSET_INDEX, "sha1", assetIndexSha1, "size", assetIndex.length, "url", assetIndexUrl),
                "downloads", object("client", object("sha1", clientSha1, "size", client.length, "url", clientUrl)),
                "javaVersion", object("component", "java-runtime-delta", "majorVersion", 21),
                "libraries", libraries,
                "arguments", object(
                        "game", List.of("--username", "${auth_player_name}", "--version", "${version_name}",
                                "--gameDir", "${game_directory}", "--assetsDir", "${assets_root}",
                                "--assetIndex", "${assets_index_name}", "--uuid", "${auth_uuid}",
                                "--accessToken", "${auth_access_token}", "--userType", "${user_type}",
                                "--versionType", "${version_type}",
                                object("rules", List.of(object("action", "allow", "features", object("is_demo_user", true))),
                                        "value", "--demo")),
                        "jvm", List.of(
                                object("rules", List.of(object("action", "allow", "os", object("name", "osx"))),
                                        "value", List.of("-XstartOnFirstThread")),
                                "-Djava.library.path=${natives_directory}", "-cp", "${classpath}")),
                "releaseTime", "2025-12-09T12:00:00+00:00",
                "time", "2025-12-09T12:00:00+00:00"));
        String versionSha1 = sha1(version);
        String versionUrl = services.publish("piston-meta.mojang.com/v1/packages/" + versionSha1 + "/" + VERSION + ".json", version);

        // Mojang's real manifest lists many versions, but this one lists only VERSION, so latest
        // release and latest snapshot both name it.
        services.publish("piston-meta.mojang.com/mc/game/version_manifest_v2.json", toJson(object(
                "latest", object("release", VERSION, "snapshot", VERSION),
                "versions", List.of(object("id", VERSION, "type", "release", "url", versionUrl,
                        "time", "2025-12-09T12:00:00+00:00", "releaseTime", "2025-12-09T12:00:00+00:00",
                        "sha1", versionSha1, "complianceLevel", 1)))));
    }

    private static Map<String, Object> download(ServicesStandIn services, String path, byte[] bytes) {
        String url = services.publish("libraries.minecraft.net/" + path, bytes);
        return object("path", path, "sha1", sha1(bytes), "size", bytes.length, "url", url);
    }
}
