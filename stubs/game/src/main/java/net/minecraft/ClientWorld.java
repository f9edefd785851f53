package net.minecraft;

import java.util.Optional;

/**
 * Stand-in for Minecraft's client world: one biome for every position, and its biome lookup.
 */
public class ClientWorld {
    public class_2960 biome = class_2960.method_60655("minecraft", "plains");

    /**
     * Ignores the position, unlike the game.
     */
    public BiomeEntry method_23753(class_2338 pos) {
        return new BiomeEntry(biome);
    }

    /** Stand-in for a registry entry: its key, when registered. */
    public record BiomeEntry(class_2960 id) {
        public Optional<BiomeKey> method_40230() {
            return Optional.ofNullable(id).map(BiomeKey::new);
        }
    }

    /** Stand-in for a registry key: its identifier. */
    public record BiomeKey(class_2960 id) {
        public class_2960 method_29177() {
            return id;
        }
    }
}
