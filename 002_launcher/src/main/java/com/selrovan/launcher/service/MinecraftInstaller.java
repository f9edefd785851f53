/*
 * Prepares a profile's game directory for launch. It loads version metadata, then fetches the
 * client jar, rule-filtered libraries and natives, the asset index and its objects, the logging
 * config, the Fabric loader and the Fabric API mod. It then places the GLXY mod jar and reads the
 * JVM and game argument lists. Downloads go through DownloadService with the caller's force flag
 * and, where the metadata gives one, a checksum. Progress is reported at fixed percentages (5, 12,
 * 20, then 45 to 75 during assets, 78, 88, 96, 100), and the result bundles the directories,
 * Fabric main class, deduplicated classpath and arguments.
 */
package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.MinecraftInstallation;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class MinecraftInstaller {
    /**
     * Fabric API release that also forms the Maven path and the file name in the mods directory.
     */
    public static final String FABRIC_API_VERSION = "0.141.4+1.21.11";

    private final DownloadService downloads;
    private final MinecraftVersionService versionService;
    private final FabricService fabricService;
    private final ObjectMapper mapper = new ObjectMapper();

    public MinecraftInstaller(DownloadService downloads, MinecraftVersionService versionService, FabricService fabricService) {
        this.downloads = downloads;
        this.versionService = versionService;
        this.fabricService = fabricService;
    }

    public MinecraftInstallation install(LauncherProfile profile, boolean force, Progress progress) {
        Path gameDirectory = Path.of(profile.getGameDirectory());
        Path librariesDirectory = gameDirectory.resolve("libraries");
        Path assetsDirectory = gameDirectory.resolve("assets");
        Path versionDirectory = gameDirectory.resolve("versions").resolve(profile.getMinecraftVersion());
        Path nativesDirectory = versionDirectory.resolve("natives");
        // Creates every directory up front, including the mods directory, which is later listed
        // and copied into; any creation failure becomes an IllegalStateException.
        createDirectories(gameDirectory, librariesDirectory, assetsDirectory, versionDirectory, nativesDirectory, Path.of(profile.getModsDirectory()));

        progress.update(5, "Checking official Minecraft manifest");
        JsonNode metadata = versionService.loadMetadata(profile.getMinecraftVersion(), gameDirectory, force);
        progress.update(12, "Validating Minecraft client");
        // Jackson's path returns a missing node instead of null, so an absent key yields empty
        // text here rather than an exception.
        JsonNode client = metadata.path("downloads").path("client");
        Path clientJar = versionDirectory.resolve(profile.getMinecraftVersion() + ".jar");
        downloads.download(client.path("url").asText(), clientJar, client.path("sha1").asText(), force);

        progress.update(20, "Validating libraries and natives");
        List<Path> classpath = new ArrayList<>();
        // The client jar comes first, libraries follow in metadata order, then the Fabric entries;
        // deduplicate keeps the first occurrence of each path.
        classpath.add(clientJar);
        for (JsonNode library : metadata.path("libraries")) {
            if (!MinecraftRules.allowed(library.path("rules"))) continue;
            JsonNode artifact = library.path("downloads").path("artifact");
            // A library may lack an artifact yet still carry natives, so natives are checked for
            // every allowed library.
            if (artifact.isObject()) {
                Path target = librariesDirectory.resolve(artifact.path("path").asText());
                downloads.download(artifact.path("url").asText(), target, artifact.path("sha1").asText(), force);
                classpath.add(target);
            }
            installNatives(library, librariesDirectory, nativesDirectory, force);
        }

        progress.update(45, "Validating asset index");
        JsonNode assetIndex = metadata.path("assetIndex");
        String assetIndexId = assetIndex.path("id").asText();
        Path indexFile = assetsDirectory.resolve("indexes").resolve(assetIndexId + ".json");
        downloads.download(assetIndex.path("url").asText(), indexFile, assetIndex.path("sha1").asText(), force);
        // The index must be downloaded first because installAssets reads it from disk.
        installAssets(indexFile, assetsDirectory, force, progress);

        JsonNode loggingFile = metadata.path("logging").path("client").path("file");
        // The logging config is optional and is fetched only when the metadata names a file
        // object.
        if (loggingFile.isObject()) {
            Path target = gameDirectory.resolve("assets").resolve("log_configs").resolve(loggingFile.path("id").asText());
            downloads.download(loggingFile.path("url").asText(), target, loggingFile.path("sha1").asText(), force);
        }

        progress.update(78, "Installing Fabric loader");
        FabricService.FabricInstallResult fabric = fabricService.install(profile.getMinecraftVersion(), librariesDirectory, force);
        classpath.addAll(fabric.classpath());

        progress.update(88, "Installing GLXY Fabric dependencies");
        // Mods are placed after the loader. The GLXY copy ignores force and replaces any existing
        // copy whenever a source jar is found.
        installFabricApi(Path.of(profile.getModsDirectory()), force);
        copyBuiltGlxyMod(Path.of(profile.getModsDirectory()));
        progress.update(96, "Preparing launch metadata");
        List<String> jvmArguments = readArguments(metadata.path("arguments").path("jvm"));
        List<String> gameArguments = readArguments(metadata.path("arguments").path("game"));
        progress.update(100, "Profile files are ready");
        // The type falls back to "release" when the metadata has no type field.
        return new MinecraftInstallation(gameDirectory, assetsDirectory, librariesDirectory, nativesDirectory, assetIndexId, metadata.path("type").asText("release"), fabric.mainClass(), deduplicate(classpath), jvmArguments, gameArguments);
    }

    private void installAssets(Path indexFile, Path assetsDirectory, boolean force, Progress progress) {
        try {
            JsonNode index = mapper.readTree(indexFile.toFile());
            List<JsonNode> objects = new ArrayList<>();
            index.path("objects").elements().forEachRemaining(objects::add);
            // total is at least 1, so the percent division never divides by zero.
            int total = Math.max(1, objects.size());
            for (int indexPosition=0; indexPosition<objects.size(); indexPosition++) {
                JsonNode object = objects.get(indexPosition);
                String hash = object.path("hash").asText();
                // Objects are stored under the first two hash characters, so each hash needs at
                // least two: hash ab12... goes to objects/ab/ab12..., and the hash doubles as the
                // expected checksum.
                String prefix = hash.substring(0, 2);
                Path target = assetsDirectory.resolve("objects").resolve(prefix).resolve(hash);
                downloads.download("https://resources.download.minecraft.net/" + prefix + "/" + hash, target, hash, force);
                // With 4000 objects, position 2000 gives 45 + 2000/4000*30 = 60 percent. Updates
                // come every 100 objects and stay below 75 inside the loop.
                if (indexPosition % 100 == 0) {
                    int percent = 45 + (int) ((double) indexPosition / total * 30);
                    progress.update(percent, "Validating assets " + indexPosition + "/" + total);
                }
            }
        } catch (IOException exception) { throw new IllegalStateException("Unable to read the Minecraft asset index", exception); }
    }

    private void installNatives(JsonNode library, Path librariesDirectory, Path nativesDirectory, boolean force) {
        String classifier = library.path("natives").path(MinecraftRules.currentOs()).asText();
        if (classifier.isBlank()) return;
        // With os.arch amd64, natives-windows-${arch} becomes natives-windows-64; any arch without
        // "64" gives 32.
        classifier = classifier.replace("${arch}", System.getProperty("os.arch", "").contains("64") ? "64" : "32");
        JsonNode nativeDownload = library.path("downloads").path("classifiers").path(classifier);
        // Returns quietly when a classifier is named but has no matching download.
        if (!nativeDownload.isObject()) return;
        Path nativeJar = librariesDirectory.resolve(nativeDownload.path("path").asText());
        downloads.download(nativeDownload.path("url").asText(), nativeJar, nativeDownload.path("sha1").asText(), force);
        Set<String> excludes = new HashSet<>();
        library.path("extract").path("exclude").forEach(value -> excludes.add(value.asText()));
        extractNativeJar(nativeJar, nativesDirectory, excludes);
    }

    private void extractNativeJar(Path nativeJar, Path nativesDirectory, Set<String> excludes) {
        try (InputStream input = Files.newInputStream(nativeJar); ZipInputStream zip = new ZipInputStream(input)) {
            ZipEntry entry;
            while ((entry=zip.getNextEntry()) != null) {
                String name = entry.getName();
                // Directories, META-INF content and entries starting with an excluded prefix are
                // skipped; other files keep their relative paths.
                if (entry.isDirectory() || name.startsWith("META-INF/") || excludes.stream().anyMatch(name::startsWith)) continue;
                // Reject entries that would escape the natives directory
                Path target = nativesDirectory.resolve(name).normalize();
                if (!target.startsWith(nativesDirectory)) throw new IllegalStateException("Unsafe native archive entry: " + name);
                Files.createDirectories(target.getParent());
                // Copying from the ZipInputStream reads only the current entry, and existing files
                // are overwritten on re-extraction.
                Files.copy(zip, target, StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException exception) { throw new IllegalStateException("Unable to extract natives from " + nativeJar.getFileName(), exception); }
    }

    private void installFabricApi(Path modsDirectory, boolean force) {
        String fileName = "fabric-api-" + FABRIC_API_VERSION + ".jar";
        String url = "https://maven.fabricmc.net/net/fabricmc/fabric-api/fabric-api/" + FABRIC_API_VERSION + "/" + fileName;
        // Unlike the metadata-driven downloads, this one passes no checksum.
        downloads.download(url, modsDirectory.resolve(fileName), null, force);
    }

    private void copyBuiltGlxyMod(Path modsDirectory) {
        // A jar packaged as a classpath resource wins over any local build; a null stream means
        // there is none.
        try (InputStream bundled = MinecraftInstaller.class.getResourceAsStream("/bundled/glxy-client.jar")) {
            if (bundled != null) {
                removeOldGlxyMods(modsDirectory);
                Files.copy(bundled, modsDirectory.resolve("glxy-client.jar"), StandardCopyOption.REPLACE_EXISTING);
                return;
            }
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to install the bundled GLXY Fabric mod", exception);
        }
        // No bundled jar: fall back to the local mod build output
        Path libs = Path.of("").toAbsolutePath().resolve("minecraft-client").resolve("build").resolve("libs");
        // Only a missing build directory is an error; a directory with no matching jar leaves the
        // mods directory unchanged.
        if (!Files.isDirectory(libs)) {
            throw new IllegalStateException("The GLXY Fabric mod is missing from this launcher package.");
        }
        try (Stream<Path> files = Files.list(libs)) {
            // Takes the first non-sources glxy-client-*.jar. Files.list has no defined order, so
            // with several builds the chosen jar can vary.
            files.filter(Files::isRegularFile)
                    .filter(path -> path.getFileName().toString().startsWith("glxy-client-"))
                    .filter(path -> path.getFileName().toString().endsWith(".jar"))
                    .filter(path -> !path.getFileName().toString().contains("sources"))
                    .findFirst()
                    .ifPresent(path -> {
                        try {
                            removeOldGlxyMods(modsDirectory);
                            Files.copy(path, modsDirectory.resolve("glxy-client.jar"), StandardCopyOption.REPLACE_EXISTING);
                        } catch (IOException exception) {
                            throw new IllegalStateException("Unable to copy the GLXY Fabric mod", exception);
                        }
                    });
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to inspect the GLXY Fabric build", exception);
        }
    }

    /**
     * Leaves room for the fixed-name copy. After lowercasing, glxy-client.jar and names like
     * glxy-client-1.2.0.jar are deleted, while any name containing sources is kept.
     */
    private void removeOldGlxyMods(Path modsDirectory) throws IOException {
        try (Stream<Path> files = Files.list(modsDirectory)) {
            // toList collects the listing before any deletion, so files are not removed while the
            // directory stream is still open.
            for (Path path : files.filter(Files::isRegularFile).toList()) {
                String name = path.getFileName().toString().toLowerCase();
                if ((name.equals("glxy-client.jar") || name.matches("glxy-client-[0-9].*\\.jar")) && !name.contains("sources")) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }

    /**
     * Plain strings are kept as they are. Object entries add their value, a string or an array,
     * only when their rules allow this machine. Input that is not an array yields an empty list.
     */
    private List<String> readArguments(JsonNode arguments) {
        List<String> values = new ArrayList<>();
        if (!arguments.isArray()) return values;
        for (JsonNode argument : arguments) {
            if (argument.isTextual()) values.add(argument.asText());
            else if (argument.isObject() && MinecraftRules.allowed(argument.path("rules"))) {
                JsonNode value = argument.path("value");
                if (value.isTextual()) values.add(value.asText());
                if (value.isArray()) value.forEach(item -> values.add(item.asText()));
            }
        }
        return values;
    }

    private List<Path> deduplicate(List<Path> paths) { return new ArrayList<>(new LinkedHashSet<>(paths)); }
    private void createDirectories(Path... paths) { try { for (Path path : paths) Files.createDirectories(path); } catch (IOException exception) { throw new IllegalStateException("Unable to create Minecraft profile directories", exception); } }

    @FunctionalInterface public interface Progress { void update(int percent, String message); }
}
