/*
 * Checks that FabricService.mavenPath turns group:artifact:version[:classifier] into a repository
 * path: group dots become folders and a classifier is appended to the jar name after a hyphen. A
 * coordinate with only two parts throws IllegalArgumentException.
 */
package com.selrovan.launcher.service;

import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class FabricServiceTest {
    @Test
    void mavenPathFollowsTheCoordinate() {
        assertEquals(Path.of("net", "fabricmc", "fabric-loader", "0.16.0", "fabric-loader-0.16.0.jar"),
                FabricService.mavenPath("net.fabricmc:fabric-loader:0.16.0"));
        assertEquals(Path.of("org", "ow2", "asm", "asm", "9.7", "asm-9.7-natives.jar"),
                FabricService.mavenPath("org.ow2.asm:asm:9.7:natives"));
        assertThrows(IllegalArgumentException.class, () -> FabricService.mavenPath("net.fabricmc:fabric-loader"));
    }
}
