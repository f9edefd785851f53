package net.fabricmc.loader.api;

/**
 * Stand-in for Fabric Loader's mod container: a loaded mod's id and version.
 */
public record ModContainer(String id, String version) {
}
