/*
 * Mutable bean that holds the launcher preferences, which Jackson reads and writes through its
 * getters and setters. When Jackson reads the settings file, it builds the object with the no-arg
 * constructor, so a key missing from the JSON keeps that constructor's value. That value is the
 * Java default, or the initializer where one exists. defaults() supplies the baseline values, and
 * the settings service also uses them to repair missing or out-of-range fields after loading.
 */
package com.selrovan.launcher.config;

public class LauncherSettings {
    private String selectedVersion;
    private String selectedProfile;
    /**
     * Gigabytes; a missing key reads as 0, and the service then replaces any value of zero or
     * below with 4.
     */
    private int ramGb;
    /**
     * An empty string means no executable is configured; normalization replaces only null, so an
     * empty value is kept.
     */
    private String javaExecutable;
    private String gameDirectory;
    private ThemeSettings theme;
    private MockAccount mockAccount;
    /**
     * Stored separately from selectedProfile. The defaults pair the name Default with the id
     * default, and each field is defaulted on its own when blank.
     */
    private String selectedProfileId;
    private boolean closeAfterLaunch;
    private boolean startMinimized;
    private boolean debugLogs;
    private boolean reduceMotion;
    /**
     * Accepted range is above 0 up to 1. Anything else becomes 0.85, including a missing key,
     * which reads as 0 because this field has no initializer.
     */
    private double accentIntensity;
    /**
     * Defaults and normalization keep this empty rather than null, as they do for the account
     * username and UUID.
     */
    private String microsoftClientId;
    private String accountUsername;
    private String accountUuid;
    /**
     * The initializer, as well as defaults(), sets this, so a settings file without the key still
     * yields true instead of false.
     */
    private boolean interfaceAnimations = true;
    /**
     * Milliseconds. A missing key keeps 180 from this initializer; values outside 90 to 500 are
     * reset to 180 by the service.
     */
    private int animationDurationMs = 180;

    /**
     * Each call builds a fresh instance with new theme and account objects, so callers may change
     * the result without affecting later calls. The game directory is worked out from the
     * environment at call time.
     */
    public static LauncherSettings defaults() {
        LauncherSettings settings = new LauncherSettings();
        settings.setSelectedVersion("1.21.11");
        settings.setSelectedProfile("Default");
        settings.setSelectedProfileId("default");
        settings.setRamGb(4);
        settings.setJavaExecutable("");
        settings.setGameDirectory(LauncherPaths.defaultMinecraftDirectory());
        settings.setTheme(new ThemeSettings("#8A2BFF", "#00D9FF", "#050510"));
        settings.setMockAccount(new MockAccount("Not signed in"));
        settings.setCloseAfterLaunch(false);
        settings.setStartMinimized(false);
        settings.setDebugLogs(false);
        settings.setReduceMotion(false);
        settings.setAccentIntensity(0.85);
        settings.setMicrosoftClientId("");
        settings.setAccountUsername("");
        settings.setAccountUuid("");
        settings.setInterfaceAnimations(true);
        settings.setAnimationDurationMs(180);
        return settings;
    }

    public String getSelectedVersion() {
        return selectedVersion;
    }

    public void setSelectedVersion(String selectedVersion) {
        this.selectedVersion = selectedVersion;
    }

    public String getSelectedProfile() {
        return selectedProfile;
    }

    public void setSelectedProfile(String selectedProfile) {
        this.selectedProfile = selectedProfile;
    }

    public int getRamGb() {
        return ramGb;
    }

    public void setRamGb(int ramGb) {
        this.ramGb = ramGb;
    }

    public String getJavaExecutable() {
        return javaExecutable;
    }

    public void setJavaExecutable(String javaExecutable) {
        this.javaExecutable = javaExecutable;
    }

    public String getGameDirectory() {
        return gameDirectory;
    }

    public void setGameDirectory(String gameDirectory) {
        this.gameDirectory = gameDirectory;
    }

    public ThemeSettings getTheme() {
        return theme;
    }

    public void setTheme(ThemeSettings theme) {
        this.theme = theme;
    }

    public MockAccount getMockAccount() {
        return mockAccount;
    }

    public void setMockAccount(MockAccount mockAccount) {
        this.mockAccount = mockAccount;
    }

    public String getSelectedProfileId() {
        return selectedProfileId;
    }

    public void setSelectedProfileId(String selectedProfileId) {
        this.selectedProfileId = selectedProfileId;
    }

    public boolean isCloseAfterLaunch() {
        return closeAfterLaunch;
    }

    public void setCloseAfterLaunch(boolean closeAfterLaunch) {
        this.closeAfterLaunch = closeAfterLaunch;
    }

    public boolean isStartMinimized() {
        return startMinimized;
    }

    public void setStartMinimized(boolean startMinimized) {
        this.startMinimized = startMinimized;
    }

    public boolean isDebugLogs() {
        return debugLogs;
    }

    public void setDebugLogs(boolean debugLogs) {
        this.debugLogs = debugLogs;
    }

    public boolean isReduceMotion() {
        return reduceMotion;
    }

    public void setReduceMotion(boolean reduceMotion) {
        this.reduceMotion = reduceMotion;
    }

    public double getAccentIntensity() {
        return accentIntensity;
    }

    public void setAccentIntensity(double accentIntensity) {
        this.accentIntensity = accentIntensity;
    }

    public String getMicrosoftClientId() {
        return microsoftClientId;
    }

    public void setMicrosoftClientId(String microsoftClientId) {
        this.microsoftClientId = microsoftClientId;
    }

    public String getAccountUsername() {
        return accountUsername;
    }

    public void setAccountUsername(String accountUsername) {
        this.accountUsername = accountUsername;
    }

    public String getAccountUuid() {
        return accountUuid;
    }

    public void setAccountUuid(String accountUuid) {
        this.accountUuid = accountUuid;
    }

    public boolean isInterfaceAnimations() {
        return interfaceAnimations;
    }

    public void setInterfaceAnimations(boolean interfaceAnimations) {
        this.interfaceAnimations = interfaceAnimations;
    }

    public int getAnimationDurationMs() {
        return animationDurationMs;
    }

    public void setAnimationDurationMs(int animationDurationMs) {
        this.animationDurationMs = animationDurationMs;
    }
}
