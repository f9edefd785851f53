package com.selrovan.launcher.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.selrovan.launcher.model.LauncherProfile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * Keeps the profile list in profiles.json; every change that adds or removes a profile is saved
 * at once.
 */
public class ProfileService {
    /**
     * Indented output keeps profiles.json readable and editable by hand.
     */
    private final ObjectMapper mapper = new ObjectMapper().enable(SerializationFeature.INDENT_OUTPUT);
    private final Path profilesFile;

    public ProfileService(Path profilesFile) {
        this.profilesFile = profilesFile;
    }

    /**
     * Never empty: a missing file or an empty list gives the saved default profile, and an
     * unreadable file is moved aside first, as the settings service does.
     */
    public List<LauncherProfile> load() {
        List<LauncherProfile> profiles = new ArrayList<>();
        if (Files.exists(profilesFile)) {
            try {
                // The array is copied into an ArrayList because create and delete later add to and
                // remove from this list.
                profiles.addAll(Arrays.asList(mapper.readValue(profilesFile.toFile(), LauncherProfile[].class)));
            } catch (IOException exception) {
                // A failed read leaves the list empty, so the default profile below replaces the
                // file that was moved aside.
                backupBrokenProfiles();
            }
        }
        // This also covers a file that holds an empty array.
        if (profiles.isEmpty()) {
            profiles.add(LauncherProfile.defaultProfile());
            save(profiles);
        }
        return profiles;
    }

    public Optional<LauncherProfile> find(List<LauncherProfile> profiles, String id) {
        // Duplicate ids resolve to the earlier profile; an unknown id gives an empty Optional.
        return profiles.stream().filter(profile -> profile.getId().equals(id)).findFirst();
    }

    public void save(List<LauncherProfile> profiles) {
        try {
            // Creating the parent folder lets the first save work on a fresh install.
            Files.createDirectories(profilesFile.getParent());
            mapper.writeValue(profilesFile.toFile(), profiles);
        } catch (IOException exception) {
            // Callers of add and delete have already changed the list when this is thrown.
            throw new IllegalStateException("Unable to save GLXY launcher profiles to " + profilesFile, exception);
        }
    }

    public LauncherProfile create(List<LauncherProfile> profiles, String name) {
        return add(profiles, LauncherProfile.createNew(name));
    }

    /**
     * The copy is named "<name> Copy" and gets its own id, so it never shares a mods directory
     * with the source.
     */
    public LauncherProfile duplicate(List<LauncherProfile> profiles, LauncherProfile source) {
        return add(profiles, source.duplicate(source.getName() + " Copy"));
    }

    /**
     * Refuses to remove the last profile, so the list stays non-empty; returns whether it removed.
     */
    public boolean delete(List<LauncherProfile> profiles, LauncherProfile profile) {
        if (profiles.size() <= 1) return false;
        // The list is saved and true is returned even when the profile was not in it.
        profiles.remove(profile);
        save(profiles);
        return true;
    }

    /**
     * Adds the profile and saves at once, then returns the same instance.
     */
    private LauncherProfile add(List<LauncherProfile> profiles, LauncherProfile profile) {
        profiles.add(profile);
        save(profiles);
        return profile;
    }

    private void backupBrokenProfiles() {
        // Same epoch-millisecond suffix as the settings backup, e.g.
        // "profiles.json.broken-1700000000000".
        String suffix = ".broken-" + Instant.now().toEpochMilli();
        try {
            Files.move(profilesFile, profilesFile.resolveSibling(profilesFile.getFileName() + suffix));
        } catch (IOException ignored) {
            // The default profile is still saved below, as the settings service does.
        }
    }
}
