/*
 * Unlike Fabric's real launch class, this stub starts no game. It seeds the mod list with fixed
 * minecraft, fabricloader and fabric-api entries, loads each jar in the mods folder that holds a
 * fabric.mod.json into its own class loader, and runs the client entrypoints. It then drives a
 * scripted client from text commands.
 */
package net.fabricmc.loader.impl.launch.knot;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.ClientPlayNetworkHandler;
import net.minecraft.ClientPlayer;
import net.minecraft.ClientWorld;
import net.minecraft.ServerInfo;
import net.minecraft.Vec3d;
import net.minecraft.class_1293;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_4185;
import net.minecraft.class_640;

/**
 * Stand-in for Fabric Loader's client launch class, playing the host's part: with
 * {@code --gameDir DIR --username NAME} (other arguments ignored) it loads each jar in DIR/mods
 * holding a fabric.mod.json, calls its "client" entrypoints (config dir DIR/config), shows the
 * title screen, runs one tick, then reads one command a line and prints what happens, until end
 * of input or quit.
 */
public final class KnotClient {
    private KnotClient() {
    }

    public static void main(String[] args) throws IOException {
        Path gameDir = Path.of(".");
        String username = "Player";
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                gameDir = Path.of(args[++i]);
            } else if (args[i].equals("--username")) {
                username = args[++i];
            }
        }
        run(gameDir, username, new InputStreamReader(System.in, StandardCharsets.UTF_8), System.out);
    }

    /** One host run, from a fresh client, loader and event listeners. */
    public static void run(Path gameDir, String username, Reader input, PrintStream out) throws IOException {
        // Fabric API's events keep their listeners for the whole process; this stub clears them so
        // that each run call starts with none.
        ClientTickEvents.END_CLIENT_TICK.listeners().clear();
        ScreenEvents.AFTER_INIT.listeners().clear();
        class_310 client = new class_310(username, out);
        List<ModContainer> mods = new ArrayList<>(List.of(new ModContainer("minecraft", "1.21.11"),
                new ModContainer("fabricloader", "stand-in"), new ModContainer("fabric-api", "stand-in"),
                new ModContainer("java", System.getProperty("java.specification.version"))));
        new FabricLoader(gameDir.resolve("config"), mods);
        List<URLClassLoader> loaders = new ArrayList<>();
        List<Runnable> entrypoints = new ArrayList<>();
        for (Path jar : jars(gameDir.resolve("mods"))) {
            JsonObject meta;
            try (ZipFile zip = new ZipFile(jar.toFile())) {
                ZipEntry entry = zip.getEntry("fabric.mod.json");
                if (entry == null) {
                    continue;
                }
                try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                    meta = JsonParser.parseReader(reader).getAsJsonObject();
                }
            }
            mods.add(new ModContainer(meta.get("id").getAsString(), meta.get("version").getAsString()));
            out.println("loaded mod " + meta.get("id").getAsString() + " " + meta.get("version").getAsString() + " from " + jar.getFileName());
            URLClassLoader loader = new URLClassLoader(new URL[] {jar.toUri().toURL()}, KnotClient.class.getClassLoader());
            loaders.add(loader);
            JsonObject declared = meta.getAsJsonObject("entrypoints");
            JsonArray clientEntrypoints = declared == null ? null : declared.getAsJsonArray("client");
            for (JsonElement name : clientEntrypoints == null ? new JsonArray() : clientEntrypoints) {
                // Only plain class-name strings with a no-argument constructor work here, whereas
                // Fabric Loader also accepts entrypoint objects naming a language adapter and a
                // value.
                entrypoints.add(() -> start(loader, name.getAsString()));
            }
        }
        entrypoints.forEach(Runnable::run);

        client.method_1507(new class_442());
        client.tick();
        BufferedReader reader = new BufferedReader(input);
        for (String line = reader.readLine(); line != null && !client.stopping; line = reader.readLine()) {
            command(client, line.trim());
        }
        for (URLClassLoader loader : loaders) {
            loader.close();
        }
    }

    private static List<Path> jars(Path modsDir) throws IOException {
        if (!Files.isDirectory(modsDir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(modsDir)) {
            return files.filter(file -> file.toString().endsWith(".jar")).sorted().toList();
        }
    }

    private static void start(ClassLoader loader, String className) {
        try {
            ((ClientModInitializer) Class.forName(className, true, loader).getDeclaredConstructor().newInstance()).onInitializeClient();
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException("The client entrypoint " + className + " could not be started.", exception);
        }
    }

    private static void command(class_310 client, String line) {
        String[] words = line.split(" +");
        String rest = line.substring(words[0].length()).trim();
        PrintStream out = client.out;
        switch (words[0]) {
            case "" -> { }
            case "tick" -> client.tick();
            case "key" -> {
                key(client, Integer.parseInt(words[1]), true, "pressed");
                key(client, Integer.parseInt(words[1]), false, "released");
            }
            case "hold" -> key(client, Integer.parseInt(words[1]), true, "held");
            case "release" -> key(client, Integer.parseInt(words[1]), false, "released");
            case "click" -> click(client, rest);
            case "esc" -> {
                class_437 screen = client.field_1755;
                if (screen == null) {
                    out.println("esc: no screen");
                } else if (screen.method_25421()) {
                    out.println("esc closes " + screen.getTitle().getString());
                    screen.method_25419();
                } else {
                    out.println("esc: " + screen.getTitle().getString() + " stays open");
                }
            }
            case "pause" -> client.method_1507(new class_433());
            case "screen" -> describe(client);
            case "render" -> client.render();
            case "size" -> {
                client.width = Integer.parseInt(words[1]);
                client.height = Integer.parseInt(words[2]);
                out.println("window " + client.width + "x" + client.height);
                if (client.field_1755 != null) {
                    client.initScreen();
                }
            }
            case "join" -> join(client, null, 0, words[1], words[2], words[3]);
            case "connect" -> join(client, words[1], Integer.parseInt(words[2]), words[3], words[4], words[5]);
            case "yaw" -> {
                player(client).yaw = Float.parseFloat(words[1]);
                out.println("yaw " + player(client).yaw);
            }
            case "health" -> {
                player(client).setHealth(Float.parseFloat(words[1]));
                out.println("health " + player(client).method_6032());
            }
            case "velocity" -> {
                player(client).velocity = new Vec3d(Double.parseDouble(words[1]), 0, Double.parseDouble(words[2]));
                out.println("velocity " + rest + " blocks a tick");
            }
            case "effect" -> {
                class_2960 id = class_2960.of(words[1]);
                player(client).effects.put(id, new class_1293(id, Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                out.println("effect " + id + " amplifier " + words[2] + " for " + words[3] + " ticks");
            }
            case "armor" -> {
                class_1304 slot = Stream.of(class_1304.values()).filter(s -> s.id.equals(words[1])).findFirst()
                        .orElseThrow(() -> new IllegalStateException("The armor slot must be head, chest, legs or feet."));
                player(client).equipment.put(slot, new class_1799(slot.id + "_armor", Integer.parseInt(words[2]), Integer.parseInt(words[3])));
                out.println("armor " + slot.id + " max damage " + words[2] + " damage " + words[3]);
            }
            case "biome" -> {
                player(client);
                client.field_1687.biome = class_2960.of(words[1]);
                out.println("biome " + client.field_1687.biome);
            }
            case "quit" -> client.method_1592();
            default -> out.println("unknown command: " + line);
        }
    }

    /** Joins a world: singleplayer without an address, else on that server, listed with that latency. */
    private static void join(class_310 client, String address, int latency, String x, String y, String z) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + client.method_1548().username()).getBytes(StandardCharsets.UTF_8));
        client.field_1687 = new ClientWorld();
        client.field_1724 = new ClientPlayer(uuid, Double.parseDouble(x), Double.parseDouble(y), Double.parseDouble(z));
        client.currentServer = address == null ? null : new ServerInfo(address);
        client.networkHandler = address == null ? null : new ClientPlayNetworkHandler();
        String where = " at " + x + " " + y + " " + z + " as " + client.method_1548().username();
        if (address == null) {
            client.out.println("joined a singleplayer world" + where);
        } else {
            client.networkHandler.players.put(uuid, new class_640(latency));
            client.out.println("connected to " + address + " (" + latency + " ms)" + where);
        }
        client.method_1507(null);
    }

    private static ClientPlayer player(class_310 client) {
        if (client.field_1724 == null) {
            throw new IllegalStateException("Join a world first.");
        }
        return client.field_1724;
    }

    private static void key(class_310 client, int code, boolean pressed, String verb) {
        List<String> bound = new ArrayList<>();
        for (class_304 key : client.field_1690.keys) {
            if (key.code == code) {
                key.setPressed(pressed);
                bound.add(key.translationKey);
            }
        }
        client.out.println("key " + code + " " + verb + " " + bound);
    }

    private static void click(class_310 client, String label) {
        class_437 screen = client.field_1755;
        class_4185 target = screen == null ? null : screen.buttons.stream()
                .filter(button -> button.field_22763 && button.getMessage().getString().equals(label)).findFirst().orElse(null);
        if (target == null) {
            client.out.println("no active button " + label);
            return;
        }
        client.out.println("clicked " + label);
        target.press();
    }

    private static void describe(class_310 client) {
        class_437 screen = client.field_1755;
        if (screen == null) {
            client.out.println("no screen");
            return;
        }
        client.out.println(screen.getTitle().getString() + " " + screen.field_22789 + "x" + screen.field_22790);
        for (class_4185 button : screen.buttons) {
            client.out.println("  [" + button.getMessage().getString() + "] " + button.x + "," + button.y + " "
                    + button.width + "x" + button.height + (button.field_22763 ? "" : " inactive"));
        }
    }
}
