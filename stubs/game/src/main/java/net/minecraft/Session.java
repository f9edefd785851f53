package net.minecraft;

/**
 * Stand-in for Minecraft's session: the player's name.
 */
public record Session(String username) {
    public String method_1676() {
        return username;
    }
}
