package com.selrovan.launcher.config;

/**
 * Display name kept in launcher-settings.json; it is not a sign-in and grants nothing. The
 * no-argument constructor and getter/setter pair are what the JSON mapper uses.
 */
public class MockAccount {
    private String username;

    public MockAccount() {
    }

    /**
     * The name is stored as given, null included; nothing here checks it.
     */
    public MockAccount(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
