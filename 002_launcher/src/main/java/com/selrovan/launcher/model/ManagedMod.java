/*
 * A mod file's path, name, enabled flag and compatibility text.
 */
package com.selrovan.launcher.model;

import java.nio.file.Path;

public record ManagedMod(Path path, String fileName, boolean enabled,
                         String compatibility) {
}
