/*
 * Launch stages in reporting order, with labels that LaunchService.step puts before each log
 * message, e.g. "Checking Java: Java 21 detected".
 */
package com.selrovan.launcher.service;

public enum LaunchStep {
    CHECKING_JAVA("Checking Java"),
    CHECKING_ACCOUNT("Checking account"),
    LOADING_PROFILE("Loading profile"),
    CHECKING_MINECRAFT("Checking Minecraft version"),
    CHECKING_FABRIC("Checking Fabric"),
    VALIDATING_FILES("Validating assets/libraries"),
    PREPARING_COMMAND("Preparing command"),
    STARTING_MINECRAFT("Starting Minecraft"),
    MINECRAFT_RUNNING("Minecraft running");

    private final String label;
    LaunchStep(String label) { this.label=label; }
    public String label() { return label; }
}
