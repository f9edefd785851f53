package net.minecraft;

/**
 * Stand-in for Minecraft's server entry: its address.
 */
public class ServerInfo {
    public final String field_3761;

    public ServerInfo(String address) {
        this.field_3761 = address;
    }
}
