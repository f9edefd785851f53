package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.selrovan.launcher.model.ServerEntry;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps the saved servers in servers.json.
 */
public class ServerService {
    /**
     * Indented output keeps servers.json readable by hand.
     */
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final Path serversFile;

    public ServerService(Path serversFile) {
        this.serversFile = serversFile;
    }

    /**
     * A missing file gives an empty list, and an unreadable file is moved aside first, as the
     * profile service does; the list is mutable so the Servers page can add to it.
     */
    public List<ServerEntry> load() {
        // If existence cannot be determined, notExists is false, so such a file still goes to
        // readValue.
        if (Files.notExists(serversFile)) return new ArrayList<>();
        try {
            // Arrays.asList is fixed-size, so it is copied. An empty array stays empty, unlike
            // profiles.
            return new ArrayList<>(Arrays.asList(mapper.readValue(serversFile.toFile(), ServerEntry[].class)));
        } catch (IOException exception) {
            // The file is not rewritten here; the next save creates it again.
            backupBrokenServers();
            return new ArrayList<>();
        }
    }

    public void save(List<ServerEntry> servers) {
        try {
            Files.createDirectories(serversFile.getParent());
            // Each save replaces the whole file with the list as given.
            mapper.writeValue(serversFile.toFile(), servers);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save GLXY launcher servers to " + serversFile, exception);
        }
    }

    private void backupBrokenServers() {
        // Same epoch-millisecond suffix as the profiles backup, e.g.
        // "servers.json.broken-1700000000000".
        String suffix = ".broken-" + Instant.now().toEpochMilli();
        try {
            Files.move(serversFile, serversFile.resolveSibling(serversFile.getFileName() + suffix));
        } catch (IOException ignored) {
            // The empty list is still returned, as the profile service does.
        }
    }
}
