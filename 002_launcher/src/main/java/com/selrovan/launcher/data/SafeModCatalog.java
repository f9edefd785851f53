/*
 * Reads the bundled safe-mods.json classpath resource into a list of entries. It returns an empty
 * list when the resource is absent or cannot be read or parsed.
 */
package com.selrovan.launcher.data;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public final class SafeModCatalog {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private SafeModCatalog() {
    }

    public static List<SafeModEntry> load() {
        try (InputStream input = SafeModCatalog.class.getResourceAsStream("/data/safe-mods.json")) {
            if (input == null) {
                return List.of();
            }
            // Arrays.asList gives a fixed-size list, so add and remove throw.
            return Arrays.asList(MAPPER.readValue(input, SafeModEntry[].class));
        } catch (IOException exception) {
            return List.of();
        }
    }
}
