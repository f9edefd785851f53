/*
 * Everything LaunchCommandService needs to start the game: directories, asset index, main class,
 * classpath, and JVM and game argument templates containing placeholders.
 */
package com.selrovan.launcher.model;

import java.nio.file.Path;
import java.util.List;

public record MinecraftInstallation(Path gameDirectory, Path assetsDirectory,
                                    Path librariesDirectory, Path nativesDirectory,
                                    String assetIndex, String versionType, String mainClass,
                                    List<Path> classpath, List<String> jvmArguments,
                                    List<String> gameArguments) {
}
