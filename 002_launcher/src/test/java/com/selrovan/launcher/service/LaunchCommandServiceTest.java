/*
 * Checks the argument list LaunchCommandService.build makes from a Java install, a profile, a
 * version's argument templates and a session. The asserted order is the java executable, the
 * memory flags, the version's JVM arguments, the profile's JVM arguments, the main class, the
 * version's game arguments and then the profile's game arguments. A signed-out session is refused
 * before any list is built.
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.model.AccountSession;
import com.selrovan.launcher.model.JavaInstallation;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.MinecraftInstallation;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class LaunchCommandServiceTest {
    private final LaunchCommandService service = new LaunchCommandService();
    private final JavaInstallation java = new JavaInstallation(Path.of("java21"), 21, "version \"21.0.5\"");
    /**
     * A signed-in session whose username and token are what the auth placeholders must resolve to.
     */
    private final AccountSession account = new AccountSession(true, "Steve", "uuid-1", "token-1", "Microsoft");
    private final String classpath = Path.of("a.jar") + File.pathSeparator + Path.of("b.jar");

    @Test
    void placeholdersAreFilledAndClasspathAddedOnce() {
        LauncherProfile profile = LauncherProfile.createNew("Test");
        profile.setRamGb(6);
        profile.setJvmArgs(List.of("-Dprofile=1"));
        profile.setGameArgs(List.of("--demo"));

        List<String> command = service.build(java, profile, installation(
                List.of("-Djava.library.path=${natives_directory}", "-cp", "${classpath}"),
                List.of("--username", "${auth_player_name}", "--accessToken", "${auth_access_token}",
                        "--gameDir", "${game_directory}", "--other", "${not_a_placeholder}")), account);
        // -Xms512M is fixed while -Xmx follows ramGb, 6 giving 6G; ${classpath} becomes a.jar and
        // b.jar joined by the platform separator; ${game_directory} is the profile's own directory
        // by id rather than the installation's "game"; an unknown placeholder is left as written.
        assertEquals(List.of("java21", "-Xms512M", "-Xmx6G", "-Djava.library.path=" + Path.of("natives"), "-cp", classpath,
                "-Dprofile=1", "main.Client", "--username", "Steve", "--accessToken", "token-1",
                "--gameDir", LauncherPaths.profileGameDirectory(profile.getId()).toString(),
                "--other", "${not_a_placeholder}", "--demo"), command);

        // Without a -cp from the version or the profile, the launcher adds one before the main class.
        List<String> plain = service.build(java, profile, installation(List.of(), List.of()), account);
        assertEquals(1, Collections.frequency(plain, "-cp"));
        // The sublist from index 3 skips java, -Xms and -Xmx, showing the added -cp sits after the
        // profile's JVM arguments and directly before the main class.
        assertEquals(List.of("-Dprofile=1", "-cp", classpath, "main.Client", "--demo"), plain.subList(3, plain.size()));
    }

    @Test
    void signInIsRequired() {
        // A signed-out session makes build throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> service.build(java, LauncherProfile.createNew("Test"),
                installation(List.of(), List.of()), AccountSession.signedOut()));
    }

    /**
     * Every installation shares the same folders, asset index "29", main class and two-jar
     * classpath; only the version's JVM and game argument templates vary.
     */
    private static MinecraftInstallation installation(List<String> jvm, List<String> game) {
        return new MinecraftInstallation(Path.of("game"), Path.of("assets"), Path.of("libraries"), Path.of("natives"),
                "29", "release", "main.Client", List.of(Path.of("a.jar"), Path.of("b.jar")), jvm, game);
    }
}
