package com.selrovan.launcher.service;

import com.selrovan.launcher.model.ServerEntry;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerServiceTest {
    @Test
    void serversAreAddedSavedAndDeleted(@TempDir Path dir) {
        ServerService service = new ServerService(dir.resolve("servers.json"));
        List<ServerEntry> servers = service.load();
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
        loaded.remove(0);
        service.save(loaded);
        assertTrue(service.load().isEmpty());
    }
}
