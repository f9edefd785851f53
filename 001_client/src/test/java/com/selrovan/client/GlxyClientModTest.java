package com.selrovan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertLinesMatch;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.fabricmc.loader.impl.launch.knot.KnotClient;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.LoggerFactory;
import org.slf4j.simple.SimpleServiceProvider;

/**
 * Runs the mod as the game joins it: its jar in the game folder's mods, the stand-in host reading
 * the commands, and the checks made on what the host printed and on the settings file.
 */
class GlxyClientModTest {
    @TempDir
    Path dir;

    /** One host run on dir with the mod jar made from target/classes; returns what it printed. */
    private String run(String... commands) throws Exception {
        // The jar is built only when missing from this test's folder, so later runs in the same
        // test reuse it and keep whatever the earlier runs left in the game folder.
        Path jar = dir.resolve("mods/glxy-client.jar");
        if (Files.notExists(jar)) {
            Files.createDirectories(jar.getParent());
            Path classes = Path.of("target/classes");
            try (OutputStream file = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(file);
                 Stream<Path> files = Files.walk(classes)) {
                for (Path path : files.filter(Files::isRegularFile).toList()) {
                    // Entry names are relative to target/classes with forward slashes, so classes
                    // and assets sit at the jar root on any platform.
                    zip.putNextEntry(new ZipEntry(classes.relativize(path).toString().replace('\\', '/')));
                    zip.write(Files.readAllBytes(path));
                }
            }
        }
        // The host's loader leaves out target/classes, so each run loads the mod from its jar, as the game does.
        URL[] hostClasspath = Stream.of(KnotClient.class, Gson.class, LoggerFactory.class, SimpleServiceProvider.class)
                .map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Each run gets a fresh loader that is closed afterwards, so no static state of the mod
        // carries over between runs; only the files under dir do.
        try (URLClassLoader host = new URLClassLoader(hostClasspath, ClassLoader.getPlatformClassLoader())) {
            // The method is looked up on the class the host loader loaded, not on the test's own
            // KnotClient. Commands go in one per line, and output is UTF-8 with autoflush to match
            // the decoding below.
            host.loadClass(KnotClient.class.getName()).getMethod("run", Path.class, String.class, Reader.class, PrintStream.class)
                    .invoke(null, dir, "Steve", new StringReader(String.join("\n", commands)), new PrintStream(out, true, StandardCharsets.UTF_8));
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private Path settingsFile() {
        return dir.resolve("config/glxy-client/settings.json");
    }

    private JsonObject settings(String section) throws Exception {
        return JsonParser.parseString(Files.readString(settingsFile())).getAsJsonObject().getAsJsonObject(section);
    }

    @Test
    void initCreatesNormalisesAndSetsAsideSettingsAndRegistersHooks() throws Exception {
        String out = run();
        // ">>>>" makes assertLinesMatch skip all remaining lines once the registrations are seen.
        assertLinesMatch(List.of("loaded mod glxy-client 0.2.0 from glxy-client.jar",
                "registered key binding key.glxy-client.open_menu (key.category.glxy-client.controls) on key 344",
                "registered HUD layer glxy-client:utility_hud", "registered END_CLIENT_TICK listener",
                "registered AFTER_INIT listener", ">>>>"), out.lines().toList());
        // Read from target/classes, the same files packed into the mod jar, so both key names
        // printed above need a translation.
        JsonObject lang = JsonParser.parseString(Files.readString(Path.of("target/classes/assets/glxy-client/lang/en_us.json"))).getAsJsonObject();
        assertTrue(lang.has("key.glxy-client.open_menu") && lang.has("key.category.glxy-client.controls"));
        // With no settings file, the first run writes the defaults, backgroundAlpha 150 among
        // them.
        assertEquals(150, settings("hud").get("backgroundAlpha").getAsInt());

        // Out-of-range values are clamped on load: x -4 becomes 0 and backgroundAlpha 300 becomes
        // 255. The valid fps false is kept, and the null theme is replaced by its default.
        Files.writeString(settingsFile(), "{\"hud\": {\"x\": -4, \"backgroundAlpha\": 300, \"fps\": false}, \"theme\": null}");
        run();
        assertEquals(0, settings("hud").get("x").getAsInt());
        assertEquals(255, settings("hud").get("backgroundAlpha").getAsInt());
        assertFalse(settings("hud").get("fps").getAsBoolean());
        assertEquals(0xFF00D9FF, settings("theme").get("secondary").getAsInt());

        // Unparsable JSON is copied unchanged to settings.broken.json and a default file takes its
        // place, so fps is true again.
        Files.writeString(settingsFile(), "{\"hud\": 5");
        run();
        assertEquals("{\"hud\": 5", Files.readString(settingsFile().resolveSibling("settings.broken.json")));
        assertTrue(settings("hud").get("fps").getAsBoolean());
    }

    @Test
    void titleScreenBecomesTheMenuWhoseButtonsOpenTheirScreens() throws Exception {
        // "esc" and "click" act on whichever screen is open when that command is read.
        String out = run("screen", "click Singleplayer", "esc", "click Multiplayer", "esc", "click GLXY Settings",
                "click Done", "click Minecraft Options", "esc", "esc", "click Quit Game", "screen");
        // The 204-wide buttons are centred in the 854-wide window, (854 - 204) / 2 = 325, and sit
        // 24 apart. Quit Game sits 32 below Minecraft Options.
        assertLinesMatch(List.of(">>>>", "screen now: Title Screen", "tick 1", "screen now: GLXY Client",
                "GLXY Client 854x480", "  [Singleplayer] 325,186 204x20", "  [Multiplayer] 325,210 204x20",
                "  [GLXY Settings] 325,234 204x20", "  [Minecraft Options] 325,258 204x20", "  [Quit Game] 325,290 204x20",
                "clicked Singleplayer", "screen now: Select World", ">>>>", "screen now: Play Multiplayer", ">>>>",
                "screen now: GLXY Client Settings", "clicked Done", "screen now: GLXY Client", "clicked Minecraft Options",
                "screen now: Options", "esc closes Options", "screen now: GLXY Client", "esc: GLXY Client stays open",
                "clicked Quit Game", "stopping"), out.lines().toList());
    }

    @Test
    void rightShiftOpensSettingsOverTheCurrentScreenAndDoneReturns() throws Exception {
        // The key press takes effect on the following tick. Done returns to the screen it was
        // opened over: the menu before joining and none after.
        String out = run("key 344", "tick", "click Done", "join 0 64 0", "key 344", "tick", "click Done");
        assertLinesMatch(List.of(">>>>", "tick 2", "screen now: GLXY Client Settings", "clicked Done",
                "screen now: GLXY Client", ">>>>", "tick 3", "screen now: GLXY Client Settings", "clicked Done",
                "screen now: none"), out.lines().toList());
    }

    @Test
    void pauseMenuGetsTheSettingsButton() throws Exception {
        // The settings button is 104 wide, 8 from the right edge: 854 - 104 - 8 = 742.
        String out = run("join 0 64 0", "pause", "screen", "click GLXY Client", "click Done");
        assertLinesMatch(List.of(">>>>", "screen now: Game Menu", "Game Menu 854x480", "  [Back to Game] 325,128 204x20",
                "  [GLXY Client] 742,8 104x20", "clicked GLXY Client", "screen now: GLXY Client Settings",
                "clicked Done", "screen now: Game Menu"), out.lines().toList());
    }

    @Test
    void settingsClicksFlipCycleResetAndSaveAtOnce() throws Exception {
        // 150 of 255 shows as 59%, and the background option wraps: two clicks go to 82% and then
        // 0%, which is saved at once. Accent and crosshair both go from Cyan to Violet, stored as
        // the same value.
        String out = run("click GLXY Settings", "click FPS: ON", "click Hud", "click HUD background: 59%",
                "click HUD background: 82%", "click HUD accent: Cyan", "click Visuals", "click Crosshair color: Cyan",
                "click Hud", "screen");
        assertTrue(out.contains("  [HUD background: 0%] ") && out.contains("  [HUD accent: Violet] "));
        assertFalse(settings("hud").get("fps").getAsBoolean());
        assertEquals(0, settings("hud").get("backgroundAlpha").getAsInt());
        assertEquals(0xFFB84DFF, settings("theme").get("secondary").getAsInt());
        assertEquals(0xFFB84DFF, settings("visuals").get("crosshairColor").getAsInt());

        // Reset restores the HUD modules and layout, but not the theme accent chosen before.
        run("click GLXY Settings", "click Hud", "click Reset HUD Modules + Layout");
        assertTrue(settings("hud").get("fps").getAsBoolean());
        assertEquals(150, settings("hud").get("backgroundAlpha").getAsInt());
        assertEquals(0xFFB84DFF, settings("theme").get("secondary").getAsInt());
    }

    @Test
    void hudEditorMovesClampsAtTheWindowEdgeAndResets() throws Exception {
        // The window is shrunk before moving, and the position saved by Save & Close is x 10, y
        // 20.
        String out = run("click GLXY Settings", "click Hud", "click Open HUD Editor", "size 140 100", "click Right",
                "click Right", "click Down", "click Down", "click Down", "click Down", "click Save & Close");
        assertTrue(out.endsWith("clicked Save & Close\nscreen now: GLXY Client Settings\n"));
        assertEquals(10, settings("hud").get("x").getAsInt());
        assertEquals(20, settings("hud").get("y").getAsInt());

        // Reset puts the HUD at 8, 8, as the render shows. After shrinking to 120x70 and moving
        // up, both x and y are saved as 0.
        out = run("click GLXY Settings", "click Hud", "click Open HUD Editor", "click Reset", "render", "size 120 70", "click Up");
        assertTrue(out.contains("text \"Drag position: 8, 8\""));
        assertEquals(0, settings("hud").get("x").getAsInt());
        assertEquals(0, settings("hud").get("y").getAsInt());
    }

    @Test
    void hudDrawsTheEnabledLinesFromThePlayer() throws Exception {
        // Each click flips the toggle from its label's state: FPS goes off, while Biome, Speed and
        // the crosshair go on.
        String out = run("click GLXY Settings", "click FPS: ON", "click Biome: OFF", "click Speed: OFF", "click Visuals",
                "click Custom crosshair: OFF", "join 10.7 64 -5.2", "health 12.5", "velocity 0.1 0.1",
                "effect haste 0 1200", "effect jump_boost 0 30", "effect regeneration 2 90", "effect poison 0 40",
                "effect night_vision 0 400", "armor head 240 60", "armor feet 100 90", "biome dark_forest", "hold 87", "render",
                "connect play.example.org 42 1 70 2", "yaw 90", "render");
        // Split at the connect line, so singleplayer values are checked in the first render and
        // server values in the second.
        String multiplayer = out.substring(out.indexOf("connected to play.example.org"));
        out = out.substring(0, out.indexOf("connected to play.example.org"));
        for (String line : List.of("Server play.example.org", "Ping 42 ms", "Facing WEST", "XYZ 1 / 70 / 2")) {
            assertTrue(multiplayer.contains("text \"" + line + "\" 13 "), line);
        }
        // Coordinates are floored: 10.7 gives 10 and -5.2 gives -6. Speed 2.83 is sqrt(0.1² +
        // 0.1²) × 20. Durations are ticks shown as whole seconds: 1200 gives 1:00 and 30 gives
        // 0:01. Amplifier 2 shows as 3, and amplifier 0 shows no number.
        for (String line : List.of("XYZ 10 / 64 / -6", "Facing SOUTH", "Ping 0 ms", "Server Singleplayer",
                "Health 12.5 / 20.0", "Biome Dark forest", "Speed 2.83 b/s", "Haste 1:00", "Jump boost 0:01",
                "Regeneration 3 0:04", "Poison 0:02")) {
            assertTrue(out.contains("text \"" + line + "\" 13 "), line);
        }
        assertTrue(out.matches("(?s).*text \"Memory \\d+ / \\d+ MB\".*text \"Time \\d\\d:\\d\\d:\\d\\d\".*"));
        assertFalse(out.contains("text \"FPS") || out.contains("Night vision"));
        assertTrue(out.matches("(?s).*fill 28 \\d+ 46 \\d+ #FF00D9FF\ntext \"W\".*"));
        // Armor is shown as a percentage: head 75% in the normal colour and feet 10% in another.
        assertTrue(out.contains("text \"75%\" 11 301 #FF00D9FF") && out.contains("text \"10%\" 89 301 #FFFF5D73"));
        assertTrue(out.contains("fill 421 240 425 241 #FF00D9FF"));
    }
}
