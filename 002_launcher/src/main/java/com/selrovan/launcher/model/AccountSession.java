/*
 * Holds a Minecraft sign-in; signedOut() fills empty uuid and token and a display-text username.
 */
package com.selrovan.launcher.model;

public record AccountSession(boolean signedIn, String username, String uuid,
                             String accessToken, String accountType) {
    public static AccountSession signedOut() {
        return new AccountSession(false, "Not signed in", "", "", "Microsoft");
    }
}
