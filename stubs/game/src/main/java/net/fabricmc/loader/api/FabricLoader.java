package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;

/**
 * Stand-in for Fabric Loader: the config directory and the loaded mods of the current host run.
 */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path configDir;
    private final List<ModContainer> mods;

    public FabricLoader(Path configDir, List<ModContainer> mods) {
        this.configDir = configDir;
        this.mods = mods;
        instance = this;
    }

    /**
     * Null before any construction, unlike Fabric Loader.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }
}
