/*
 * Runs LaunchService end to end against ServicesStandIn: repair fills the default profile's
 * folders with the version, libraries, natives, assets, the Fabric loader and the bundled mods;
 * launch reports every LaunchStep and starts a real game process with the Java from the stubs
 * folder; a failing check stops the launch at that step. A single class-wide sign-in with
 * ownership granted gives the session all tests share. Each test gets a new user.home, and the log
 * and launch services are rebuilt after it is set, so their files land under that home.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.model.AccountSession;
import com.selrovan.launcher.model.JavaInstallation;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.MinecraftInstallation;
import com.selrovan.stubs.services.ServicesStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Install / Repair, Home status and Launch against the services stand-in, each test in a fresh
 * user.home so the launcher's files land in a temporary folder.
 */
class LaunchServiceTest {
    /**
     * Resolved against the working directory and normalised, so detectJava21 receives one absolute
     * path to the stub Java 21 executable.
     */
    private static final String JAVA_21 = Path.of("../stubs/java21/bin/java").toAbsolutePath().normalize().toString();
    /**
     * Read when the class loads, before any test changes user.home, so stop can put the real value
     * back.
     */
    private static final String HOME = System.getProperty("user.home");
    private static ServicesStandIn services;
    private static AccountSession session;

    private final DownloadService downloads = new DownloadService();
    private final MinecraftVersionService versionService = new MinecraftVersionService(downloads);
    private final FabricService fabricService = new FabricService(downloads);
    private final JavaService javaService = new JavaService();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private LogService logs;
    private LaunchService launchService;

    @BeforeAll
    static void start(@TempDir Path cache) {
        services = ServicesStandIn.start("Player");
        services.grantOwnership();
        // Signs in once for the whole class; the listener ignores device codes, and the token
        // cache sits in its own temporary folder apart from each test's home.
        session = new AuthService(new SecureTokenCacheStore(cache.resolve("microsoft-account.bin")))
                .signIn("00000000-0000-0000-0000-000000000001", (uri, code, message) -> { });
    }

    @AfterAll
    static void stop() {
        services.stop();
        System.setProperty("user.home", HOME);
    }

    @BeforeEach
    void freshHome(@TempDir Path home) {
        // Set before LauncherPaths.logsDirectory() is read below, so the log folder lands in this
        // test's home.
        System.setProperty("user.home", home.toString());
        logs = new LogService(LauncherPaths.logsDirectory());
        launchService = new LaunchService(javaService, versionService, fabricService,
                new MinecraftInstaller(downloads, versionService, fabricService), new LaunchCommandService(), logs);
    }

    @Test
    void repairInstallsEveryFileAndHomeStatusFollows() throws IOException {
        LauncherProfile profile = LauncherProfile.defaultProfile();
        Path game = Path.of(profile.getGameDirectory());
        Path mods = Path.of(profile.getModsDirectory());
        // In the fresh home neither the version nor the Fabric loader counts as installed before
        // the repair.
        assertFalse(versionService.isInstalled("1.21.11", game));
        assertFalse(fabricService.isInstalled("1.21.11", game.resolve("libraries")));

        List<Integer> percents = new ArrayList<>();
        MinecraftInstallation installation = launchService.repair(profile, (percent, message) -> percents.add(percent));
        // The last progress report must be 100 percent.
        assertEquals(100, percents.get(percents.size() - 1));
        List<String> files = files(game);
        assertTrue(files.containsAll(List.of("versions/1.21.11/1.21.11.json", "versions/1.21.11/1.21.11.jar",
                "libraries/org/lwjgl/lwjgl/3.3.3/lwjgl-3.3.3-natives-linux.jar", "assets/indexes/29.json",
                "libraries/net/fabricmc/fabric-loader/0.16.14/fabric-loader-0.16.14.jar",
                "libraries/net/fabricmc/intermediary/1.21.11/intermediary-1.21.11.jar",
                "libraries/net/fabricmc/sponge-mixin/0.15.5+mixin.0.8.7/sponge-mixin-0.15.5+mixin.0.8.7.jar")), files::toString);
        // These libraries are matched by folder prefix and the .jar ending only, so any version
        // the manifest names is accepted.
        for (String library : List.of("com/google/code/gson/gson/", "org/slf4j/slf4j-api/", "org/slf4j/slf4j-simple/")) {
            assertTrue(files.stream().anyMatch(file -> file.startsWith("libraries/" + library) && file.endsWith(".jar")), library);
        }
        // Only the native library is extracted (META-INF is excluded), and only the stable loader installed.
        assertEquals(List.of("versions/1.21.11/natives/libstandin-native.so"), files.stream().filter(file -> file.contains("/natives/")).toList());
        assertFalse(files.stream().anyMatch(file -> file.contains("0.17.0-beta.1")));
        // Exactly two asset objects are downloaded from the asset index.
        assertEquals(2, files.stream().filter(file -> file.startsWith("assets/objects/")).count());
        assertTrue(installation.classpath().stream().allMatch(Files::isRegularFile));
        assertEquals("net.fabricmc.loader.impl.launch.knot.KnotClient", installation.mainClass());

        assertTrue(versionService.isInstalled("1.21.11", game));
        assertTrue(fabricService.isInstalled("1.21.11", game.resolve("libraries")));
        Optional<JavaInstallation> java21 = javaService.detectJava21(JAVA_21);
        assertTrue(java21.isPresent() && java21.get().isJava21());
        // The test expects the JVM running it not to be detected as Java 21, so detectJava21 must
        // return empty for its own java executable.
        assertTrue(javaService.detectJava21(Path.of(System.getProperty("java.home"), "bin", "java").toString()).isEmpty());

        // A second repair downloads again: a broken fabric-api (which has no checksum) is replaced
        // and an older copy of the mod is removed.
        String fabricApi = "fabric-api-" + MinecraftInstaller.FABRIC_API_VERSION + ".jar";
        // fabric-api is overwritten with text that is not a jar, and a versioned older copy of the
        // client mod is added beside it.
        Files.writeString(mods.resolve(fabricApi), "broken");
        Files.writeString(mods.resolve("glxy-client-0.1.0.jar"), "old");
        launchService.repair(profile, (percent, message) -> { });
        // The mods folder ends with exactly these two files: the broken fabric-api is replaced and
        // the older client copy is removed.
        assertEquals(List.of(fabricApi, "glxy-client.jar"), files(mods));
        try (ZipFile jar = new ZipFile(mods.resolve(fabricApi).toFile())) {
            // The replaced fabric-api opens as a zip and holds fabric.mod.json, so it is the real
            // mod rather than the text written above.
            assertNotNull(jar.getEntry("fabric.mod.json"));
        }
        try (InputStream bundled = MinecraftInstaller.class.getResourceAsStream("/bundled/glxy-client.jar")) {
            // The installed client mod must match the bundled resource byte for byte.
            assertArrayEquals(bundled.readAllBytes(), Files.readAllBytes(mods.resolve("glxy-client.jar")));
        }
    }

    @Test
    void launchCompletesEveryStepAndTheModLogsThroughTheLauncher() throws Exception {
        LauncherProfile profile = LauncherProfile.defaultProfile();
        profile.setJavaPath(JAVA_21);
        // The listener records each report as "STEP STATUS", for example "CHECKING_JAVA COMPLETE".
        Process game = launchService.launch(profile, session, (step, status, message) -> reported.add(step + " " + status));
        try {
            // With the ACTIVE reports dropped, what is left must be each LaunchStep once, in
            // declaration order and COMPLETE, so no step is reported as failed or skipped.
            assertEquals(Arrays.stream(LaunchStep.values()).map(step -> step + " COMPLETE").toList(),
                    reported.stream().filter(report -> !report.endsWith(" ACTIVE")).toList());
            // Game output reaches the launcher's log with a "[Minecraft] " prefix, which is how
            // the mod's own line is found.
            assertTrue(awaitLog("[Minecraft] ", "GLXY Client initialized"), logs::text);
        } finally {
            // Closing the game's standard input is how the test ends the run, and a game still
            // running after 30 seconds is killed so no process outlives the test.
            game.getOutputStream().close();
            if (!game.waitFor(30, TimeUnit.SECONDS)) game.destroyForcibly().waitFor();
        }
        // The exit code line is logged after the process ends, and the session's access token must
        // not appear anywhere in the log.
        assertTrue(awaitLog("Minecraft closed with exit code 0", ""), logs::text);
        assertFalse(logs.text().contains(session.accessToken()));
    }

    @Test
    void launchStopsAtTheFailedCheck() {
        LauncherProfile java17 = LauncherProfile.defaultProfile();
        // With an empty Java path the Java check fails first, so only its ACTIVE and FAILED
        // reports appear.
        java17.setJavaPath("");
        assertThrows(IllegalStateException.class, () -> launchService.launch(java17, session, (step, status, message) -> reported.add(step + " " + status)));
        assertEquals(List.of("CHECKING_JAVA ACTIVE", "CHECKING_JAVA FAILED"), reported);

        reported.clear();
        LauncherProfile unknown = LauncherProfile.defaultProfile();
        unknown.setJavaPath(JAVA_21);
        // A version missing from the manifest makes the Minecraft check throw with the message
        // asserted below.
        unknown.setMinecraftVersion("1.99.9");
        IllegalStateException failure = assertThrows(IllegalStateException.class,
                () -> launchService.launch(unknown, session, (step, status, message) -> reported.add(step + " " + status)));
        assertEquals("Minecraft 1.99.9 is not in the official version manifest.", failure.getMessage());
        // The first six reports belong to the steps that pass before the Minecraft check; after
        // them only that check's ACTIVE and FAILED reports follow.
        assertEquals(List.of("CHECKING_MINECRAFT ACTIVE", "CHECKING_MINECRAFT FAILED"), reported.subList(6, reported.size()));
    }

    /**
     * Waits up to 30 seconds for a log line holding both texts.
     */
    private boolean awaitLog(String first, String second) throws InterruptedException {
        // Polls the log every 200 ms against a nanoTime deadline; the sleep is in the loop update,
        // so the first check happens at once.
        for (long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30); System.nanoTime() < deadline; Thread.sleep(200)) {
            if (logs.snapshot().stream().anyMatch(line -> line.contains(first) && line.contains(second))) return true;
        }
        return false;
    }

    private static List<String> files(Path root) throws IOException {
        try (Stream<Path> walk = Files.walk(root)) {
            // Relative paths are sorted so assertions do not depend on walk order, and they use
            // the platform separator that the expected strings above write as "/".
            return walk.filter(Files::isRegularFile).map(file -> root.relativize(file).toString()).sorted().toList();
        }
    }
}
