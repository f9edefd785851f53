/*
 * Runs ModrinthService against a ServicesStandIn server that is started once for the class. It
 * checks that search filters by game version and loader, and that install picks the newest
 * matching version and also downloads its required dependencies into the profile's mods folder.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.ManagedMod;
import com.selrovan.launcher.model.ModrinthMod;
import com.selrovan.stubs.services.ServicesStandIn;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Search and install on the Mods page, against the Modrinth stand-in.
 */
class ModrinthServiceTest {
    private static ServicesStandIn services;
    /**
     * JUnit's default per-method lifecycle gives each test a fresh ModrinthService with its own
     * DownloadService.
     */
    private final ModrinthService modrinth = new ModrinthService(new DownloadService());

    @BeforeAll
    static void start() {
        // The static server is shared by every test in the class, so it starts before the first
        // and stops after the last.
        services = ServicesStandIn.start("Player");
    }

    @AfterAll
    static void stop() {
        services.stop();
    }

    @Test
    void searchKeepsToTheProfilesGameVersion() {
        List<ModrinthMod> zoom = modrinth.search("zoom", "1.21.11", "Fabric");
        assertEquals(1, zoom.size());
        ModrinthMod hit = zoom.get(0);
        assertEquals(List.of("ZL4mK9pQ", "zoom-lens", "Zoom Lens", "Hold a key to zoom the camera in smoothly.", "lensworks", 48210L),
                List.of(hit.projectId(), hit.slug(), hit.title(), hit.description(), hit.author(), hit.downloads()));
        // Only the icon URL's prefix is checked, so the test does not depend on its exact path.
        assertTrue(hit.iconUrl().startsWith("https://cdn.modrinth.com/"), hit.iconUrl());
        // Classic Sky exists for 1.20.1 only.
        assertEquals(List.of(), modrinth.search("sky", "1.21.11", "Fabric"));
        assertEquals(List.of("Classic Sky"), modrinth.search("sky", "1.20.1", "Fabric").stream().map(ModrinthMod::title).toList());
    }

    @Test
    void installAddsRequiredDependenciesToTheModsFolder(@TempDir Path mods) {
        LauncherProfile profile = LauncherProfile.createNew("Modrinth");
        profile.setModsDirectory(mods.toString());
        // Waypoint Marks names its required dependency by version and Zoom Lens as optional;
        // Chat Stamps names the same dependency by project.
        ModrinthService.InstallResult waypoints = modrinth.install(find("waypoint"), profile, message -> { });
        assertEquals("1.3.0", waypoints.versionNumber());
        // The chosen version's jar comes first and its required dependency after it; the optional
        // Zoom Lens is not installed here.
        assertEquals(List.of(mods.resolve("waypoint-marks-1.3.0.jar"), mods.resolve("config-kit-2.0.0.jar")), waypoints.files());
        ModrinthService.InstallResult stamps = modrinth.install(find("chat"), profile, message -> { });
        // Config Kit appears in this result as well, although the first install already wrote that
        // jar.
        assertEquals(List.of(mods.resolve("chat-stamps-1.0.0.jar"), mods.resolve("config-kit-2.0.0.jar")), stamps.files());
        // The newest 1.21.11 version, not the 1.20.1 one nor the older 1.21.11 one.
        assertEquals("1.1.0", modrinth.install(find("zoom"), profile, message -> { }).versionNumber());

        List<ManagedMod> listed = new ModService().list(profile);
        assertEquals(List.of("chat-stamps-1.0.0.jar", "config-kit-2.0.0.jar", "waypoint-marks-1.3.0.jar", "zoom-lens-1.1.0.jar"),
                listed.stream().map(ManagedMod::fileName).toList());
        // The listing holds Config Kit once, and each jar reads back as an enabled Fabric mod.
        assertTrue(listed.stream().allMatch(mod -> mod.enabled() && mod.compatibility().equals("Fabric")), listed::toString);
    }

    /**
     * Takes the first search hit for 1.21.11 on Fabric, so each query must rank the wanted mod
     * first.
     */
    private ModrinthMod find(String query) {
        return modrinth.search(query, "1.21.11", "Fabric").get(0);
    }
}
