/*
 * Runs a Minecraft launch as a fixed sequence of steps, each reported to the StepListener and the
 * log as ACTIVE then COMPLETE, or as FAILED just before an IllegalStateException ends the launch.
 * Java detection, account state, version availability and Fabric availability gate the work.
 * MinecraftInstaller then prepares the files and LaunchCommandService builds the command. The game
 * starts as a child process whose output a background thread copies into the log. The profile
 * object is changed along the way (Java path and last-used time).
 */
package com.selrovan.launcher.service;

import com.selrovan.launcher.config.LauncherPaths;
import com.selrovan.launcher.model.AccountSession;
import com.selrovan.launcher.model.FabricAvailability;
import com.selrovan.launcher.model.JavaInstallation;
import com.selrovan.launcher.model.LauncherProfile;
import com.selrovan.launcher.model.MinecraftInstallation;
import com.selrovan.launcher.model.VersionAvailability;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.List;
import java.util.Optional;

public class LaunchService {
    private final JavaService javaService; private final MinecraftVersionService versionService; private final FabricService fabricService; private final MinecraftInstaller installer; private final LaunchCommandService commandService; private final LogService logs;
    public LaunchService(JavaService javaService, MinecraftVersionService versionService, FabricService fabricService, MinecraftInstaller installer, LaunchCommandService commandService, LogService logs) { this.javaService=javaService; this.versionService=versionService; this.fabricService=fabricService; this.installer=installer; this.commandService=commandService; this.logs=logs; }

    /**
     * Returns the started process. A failed check surfaces as the IllegalStateException built by
     * fail, which this catch does not intercept. Only an IOException is caught, and it is always
     * reported under STARTING_MINECRAFT.
     */
    public Process launch(LauncherProfile profile, AccountSession account, StepListener listener) {
        try {
            step(listener, LaunchStep.CHECKING_JAVA, StepStatus.ACTIVE, "Detecting Java 21");
            Optional<JavaInstallation> java = javaService.detectJava21(profile.getJavaPath());
            if (java.isEmpty()) throw fail(listener, LaunchStep.CHECKING_JAVA, "Java 21 is required for Minecraft 1.21.11.");
            // Stores the detected executable back on the profile, so the next launch passes it to
            // detectJava21 as the starting path.
            profile.setJavaPath(java.get().executable().toString());
            step(listener, LaunchStep.CHECKING_JAVA, StepStatus.COMPLETE, "Java 21 detected");

            step(listener, LaunchStep.CHECKING_ACCOUNT, StepStatus.ACTIVE, "Validating Microsoft session");
            if (!account.signedIn()) throw fail(listener, LaunchStep.CHECKING_ACCOUNT, "Microsoft sign-in is required. Open Login and complete the device-code flow.");
            step(listener, LaunchStep.CHECKING_ACCOUNT, StepStatus.COMPLETE, "Microsoft account connected");

            step(listener, LaunchStep.LOADING_PROFILE, StepStatus.ACTIVE, "Loading " + profile.getName());
            profile.setLastUsedAt(Instant.now().toString());
            step(listener, LaunchStep.LOADING_PROFILE, StepStatus.COMPLETE, "Profile loaded");

            step(listener, LaunchStep.CHECKING_MINECRAFT, StepStatus.ACTIVE, "Checking official manifest");
            VersionAvailability minecraft = versionService.check(profile.getMinecraftVersion());
            if (!minecraft.available()) throw fail(listener, LaunchStep.CHECKING_MINECRAFT, minecraft.message());
            step(listener, LaunchStep.CHECKING_MINECRAFT, StepStatus.COMPLETE, minecraft.message());

            step(listener, LaunchStep.CHECKING_FABRIC, StepStatus.ACTIVE, "Checking Fabric meta");
            FabricAvailability fabric = fabricService.check(profile.getMinecraftVersion());
            if (!fabric.available()) throw fail(listener, LaunchStep.CHECKING_FABRIC, fabric.message());
            step(listener, LaunchStep.CHECKING_FABRIC, StepStatus.COMPLETE, fabric.message());

            step(listener, LaunchStep.VALIDATING_FILES, StepStatus.ACTIVE, "Validating Minecraft files");
            // Installer progress becomes ACTIVE updates of VALIDATING_FILES: percent 45 with
            // "Validating asset index" is shown as "45% Validating asset index". force is false
            // here, unlike repair.
            MinecraftInstallation installation = installer.install(profile, false, (percent, message) -> step(listener, LaunchStep.VALIDATING_FILES, StepStatus.ACTIVE, percent + "% " + message));
            step(listener, LaunchStep.VALIDATING_FILES, StepStatus.COMPLETE, "Files ready");

            step(listener, LaunchStep.PREPARING_COMMAND, StepStatus.ACTIVE, "Building launch command");
            List<String> command = commandService.build(java.get(), profile, installation, account);
            // Only the redacted preview is logged, and LogService.write redacts the message again.
            logs.info("Launch command: " + commandService.redactedPreview(command));
            step(listener, LaunchStep.PREPARING_COMMAND, StepStatus.COMPLETE, "Command ready");

            step(listener, LaunchStep.STARTING_MINECRAFT, StepStatus.ACTIVE, "Starting Minecraft process");
            Path runtimeDirectory = LauncherPaths.profileGameDirectory(profile.getId());
            Files.createDirectories(runtimeDirectory);
            // The game runs in a per-profile directory, and stderr is merged into stdout so a
            // single reader drains both.
            Process process = new ProcessBuilder(command).directory(runtimeDirectory.toFile()).redirectErrorStream(true).start();
            // Draining starts before success is reported; an unread output pipe can stall the
            // child once it fills.
            streamProcess(process);
            step(listener, LaunchStep.STARTING_MINECRAFT, StepStatus.COMPLETE, "Minecraft process started");
            // MINECRAFT_RUNNING is only reported as COMPLETE, right after the process starts, not
            // once the game has finished loading.
            step(listener, LaunchStep.MINECRAFT_RUNNING, StepStatus.COMPLETE, "Minecraft is running");
            return process;
        } catch (IOException exception) { step(listener, LaunchStep.STARTING_MINECRAFT, StepStatus.FAILED, exception.getMessage()); throw new IllegalStateException("Unable to start Minecraft", exception); }
    }

    /**
     * Forces a full reinstall; progress goes straight to the caller's callback and no LaunchStep
     * events are sent.
     */
    public MinecraftInstallation repair(LauncherProfile profile, MinecraftInstaller.Progress progress) {
        logs.info("Repairing profile: " + profile.getName());
        MinecraftInstallation result = installer.install(profile, true, progress);
        logs.info("Profile repair completed: " + profile.getName());
        return result;
    }

    /**
     * Copies each output line into the log with a [Minecraft] prefix until end of stream, then
     * waits for and logs the exit code. As a daemon thread it does not keep the JVM alive.
     */
    private void streamProcess(Process process) { Thread thread = new Thread(() -> { try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) { String line; while ((line=reader.readLine()) != null) logs.info("[Minecraft] " + line); int exitCode=process.waitFor(); logs.info("Minecraft closed with exit code " + exitCode); } catch (IOException | InterruptedException exception) { Thread.currentThread().interrupt(); logs.error("Minecraft log stream stopped: " + exception.getMessage()); } }, "glxy-minecraft-log"); thread.setDaemon(true); thread.start(); }
    /**
     * Marks the step FAILED, logs the error and returns the exception, so call sites write throw
     * fail(...) and the branch ends there.
     */
    private IllegalStateException fail(StepListener listener, LaunchStep step, String message) { step(listener, step, StepStatus.FAILED, message); logs.error(message); return new IllegalStateException(message); }
    /**
     * Logs before notifying. The listener runs on whatever thread called launch, including inside
     * installer progress callbacks.
     */
    private void step(StepListener listener, LaunchStep step, StepStatus status, String message) { logs.info(step.label() + ": " + message); listener.update(step, status, message); }

    @FunctionalInterface public interface StepListener { void update(LaunchStep step, StepStatus status, String message); }
}
