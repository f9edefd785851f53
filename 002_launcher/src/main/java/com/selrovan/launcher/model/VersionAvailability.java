/*
 * Whether a game version is available, with its metadata URL and message.
 */
package com.selrovan.launcher.model;

public record VersionAvailability(boolean available, String version, String metadataUrl, String message) {
}
