/*
 * Builds the argument list that starts the game. The list begins with the Java executable and heap
 * flags, then the installation's JVM arguments with placeholders filled in and the profile's own
 * JVM arguments. A classpath flag is added only if none is present, followed by the main class,
 * the substituted installation game arguments and the profile's game arguments. A signed-in
 * account is required because its name, uuid and token fill the auth placeholders. redactedPreview
 * turns the list into one line passed through LogService.redact for display.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.model.AccountSession;
import com.selrovan.launcher.model.JavaInstallation;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.MinecraftInstallation;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class LaunchCommandService {
    public List<String> build(JavaInstallation java, LauncherProfile profile,
                              MinecraftInstallation installation, AccountSession account) {
        if (!account.signedIn()) throw new IllegalStateException("Microsoft sign-in is required before launching Minecraft.");
        // Joined with the platform path separator, which is ':' on Unix-like systems and ';' on
        // Windows.
        String classpath = installation.classpath().stream()
                .map(Path::toString)
                .collect(Collectors.joining(File.pathSeparator));
        Map<String, String> values = new HashMap<>();
        values.put("${auth_player_name}", account.username());
        values.put("${version_name}", profile.getMinecraftVersion() + "-fabric");
        // Uses the per-profile directory from LauncherPaths, not the profile's gameDirectory
        // field.
        values.put("${game_directory}", LauncherPaths.profileGameDirectory(profile.getId()).toString());
        values.put("${assets_root}", installation.assetsDirectory().toString());
        values.put("${assets_index_name}", installation.assetIndex());
        values.put("${auth_uuid}", account.uuid());
        values.put("${auth_access_token}", account.accessToken());
        // The client id and xuid placeholders are replaced with empty strings.
        values.put("${clientid}", "");
        values.put("${auth_xuid}", "");
        values.put("${user_type}", "msa");
        values.put("${version_type}", installation.versionType());
        values.put("${resolution_width}", Integer.toString(profile.getResolutionWidth()));
        values.put("${resolution_height}", Integer.toString(profile.getResolutionHeight()));
        values.put("${natives_directory}", installation.nativesDirectory().toString());
        values.put("${launcher_name}", "GLXY Client");
        values.put("${launcher_version}", "0.2.0");
        values.put("${classpath}", classpath);
        values.put("${classpath_separator}", File.pathSeparator);
        values.put("${library_directory}", installation.librariesDirectory().toString());

        List<String> command = new ArrayList<>();
        command.add(java.executable().toString());
        command.add("-Xms512M");
        // The maximum heap comes from the profile, so 4 becomes -Xmx4G. The initial heap is fixed
        // at 512M.
        command.add("-Xmx" + profile.getRamGb() + "G");
        installation.jvmArguments().stream().map(argument -> substitute(argument, values)).forEach(command::add);
        // Profile arguments are added as given, without substitution, so any placeholder inside
        // them stays literal.
        if (profile.getJvmArgs() != null) command.addAll(profile.getJvmArgs());
        // Prevents a second classpath when the installation's JVM arguments already contain "-cp"
        // or "-classpath" as a separate element.
        if (!containsClasspathArgument(command)) {
            command.add("-cp");
            command.add(classpath);
        }
        command.add(installation.mainClass());
        installation.gameArguments().stream().map(argument -> substitute(argument, values)).forEach(command::add);
        if (profile.getGameArgs() != null) command.addAll(profile.getGameArgs());
        return command;
    }

    public String redactedPreview(List<String> command) {
        return LogService.redact(String.join(" ", command));
    }

    private String substitute(String argument, Map<String, String> values) {
        String result = argument;
        // Plain text replacement with no regex. Placeholders that have no entry in the map are
        // left unchanged.
        for (Map.Entry<String, String> entry : values.entrySet()) result = result.replace(entry.getKey(), entry.getValue());
        return result;
    }

    private boolean containsClasspathArgument(List<String> command) {
        // Matches whole elements only, so a flag joined with its value in one element is not
        // detected.
        return command.contains("-cp") || command.contains("-classpath");
    }
}
