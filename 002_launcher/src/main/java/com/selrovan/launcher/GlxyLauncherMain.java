/*
 * Starts the JavaFX application, or, when the first argument is exactly --smoke-test, runs a
 * console check instead. The check loads settings (creating the file with defaults if it is
 * absent), counts the bundled mod catalog entries and the stored profiles, and looks for Java 21
 * using the configured executable. It then prints those results.
 */
package com.selrovan.launcher;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.config.LauncherSettings;
import com.selrovan.launcher.config.LauncherSettingsService;
import com.selrovan.launcher.data.SafeModCatalog;
import com.selrovan.launcher.service.JavaService;
import com.selrovan.launcher.service.ProfileService;

import javafx.application.Application;

public final class GlxyLauncherMain {
    private GlxyLauncherMain() {
    }

    public static void main(String[] args) {
        // Only the first argument is inspected, so --smoke-test in a later position falls through
        // to a normal JavaFX launch.
        if (args.length > 0 && "--smoke-test".equals(args[0])) {
            runSmokeTest();
            return;
        }
        Application.launch(GlxyLauncherApp.class, args);
    }

    private static void runSmokeTest() {
        LauncherSettingsService service = LauncherSettingsService.createDefault();
        LauncherSettings settings = service.load();
        int modCount = SafeModCatalog.load().size();
        int profileCount = new ProfileService(LauncherPaths.profilesFile()).load().size();
        boolean java21 = new JavaService().detectJava21(settings.getJavaExecutable()).isPresent();
        System.out.println("GLXY launcher smoke test ok");
        System.out.println("Settings: " + service.settingsFile());
        // This is a fixed literal and is not read from the loaded settings.
        System.out.println("Version: 1.21.11");
        System.out.println("Profiles: " + profileCount);
        System.out.println("Java 21: " + java21);
        System.out.println("Safe mods: " + modCount);
    }
}
