/*
 * Checks metadata rule arrays against the running JVM's OS name, architecture and version. The
 * result starts as disallowed, and the last matching rule decides it.
 */
package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.JsonNode;

public final class MinecraftRules {
    private MinecraftRules() {}

    public static boolean allowed(JsonNode rules) {
        // Absent, non-array or empty rules allow, so entries without rules always apply.
        if (rules == null || !rules.isArray() || rules.isEmpty()) return true;
        // The last matching rule decides
        boolean allowed = false;
        for (JsonNode rule : rules) {
            if (!matches(rule)) continue;
            // Example: [allow, disallow with os osx] gives true on linux and false on osx.
            allowed = "allow".equals(rule.path("action").asText());
        }
        return allowed;
    }

    private static boolean matches(JsonNode rule) {
        JsonNode os = rule.path("os");
        if (!os.isMissingNode()) {
            String expectedName = os.path("name").asText("");
            if (!expectedName.isBlank() && !expectedName.equals(currentOs())) return false;
            String expectedArch = os.path("arch").asText("");
            // Arch and version are regular expressions that must match the whole property value.
            if (!expectedArch.isBlank() && !System.getProperty("os.arch", "").matches(expectedArch)) return false;
            String version = os.path("version").asText("");
            if (!version.isBlank() && !System.getProperty("os.version", "").matches(version)) return false;
        }
        JsonNode features = rule.path("features");
        // A rule with a non-empty features object never matches, so it cannot change the result.
        return !features.isObject() || !features.fields().hasNext();
    }

    public static String currentOs() {
        // Checked in order: names containing win map to windows, then mac to osx, and anything
        // else counts as linux.
        String name = System.getProperty("os.name", "").toLowerCase();
        if (name.contains("win")) return "windows";
        if (name.contains("mac")) return "osx";
        return "linux";
    }
}
