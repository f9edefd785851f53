/*
 * Summary fields of one Modrinth project, including download count and icon.
 */
package com.selrovan.launcher.model;

public record ModrinthMod(String projectId, String slug, String title, String description,
                          String author, long downloads, String iconUrl) {
}
