package com.selrovan.launcher.data;

/**
 * One entry of the bundled /data/safe-mods.json catalog; slug is the mod's Modrinth slug.
 */
public record SafeModEntry(String slug, String name, String description) {
}
