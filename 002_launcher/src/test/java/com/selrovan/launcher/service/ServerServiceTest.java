/*
 * Checks that ServerService round-trips server entries through servers.json and starts empty when
 * the file is missing. On unparseable content it must return an empty list and move the bad file
 * to a servers.json.broken- name with its text intact.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.model.ServerEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerServiceTest {
    @Test
    void serversAreAddedSavedAndDeleted(@TempDir Path dir) {
        ServerService service = new ServerService(dir.resolve("servers.json"));
        List<ServerEntry> servers = service.load();
        // No file exists yet, so load gives an empty list, which must be mutable because the test
        // adds to it.
        assertTrue(servers.isEmpty());

        ServerEntry server = new ServerEntry();
        server.setId("s1");
        server.setName("Home");
        server.setAddress("play.example.net:25565");
        server.setVersionNote("1.21.11");
        server.setDescription("Friends");
        servers.add(server);
        service.save(servers);

        List<ServerEntry> loaded = service.load();
        assertEquals(1, loaded.size());
        assertEquals("play.example.net:25565", loaded.get(0).getAddress());
        assertEquals("1.21.11", loaded.get(0).getVersionNote());
        // Deletion is just removing the entry from the list and saving the shorter list.
        loaded.remove(0);
        service.save(loaded);
        assertTrue(service.load().isEmpty());
    }

    @Test
    void aBrokenFileIsSetAside(@TempDir Path dir) throws IOException {
        Path file = dir.resolve("servers.json");
        Files.writeString(file, "{ not json");
        assertTrue(new ServerService(file).load().isEmpty());
        // The broken file is moved rather than copied, so the original name is free for the next
        // save.
        assertTrue(Files.notExists(file));
        try (Stream<Path> files = Files.list(dir)) {
            Path broken = files.filter(path -> path.getFileName().toString().startsWith("servers.json.broken-")).findFirst().orElseThrow();
            assertEquals("{ not json", Files.readString(broken));
        }
    }
}
