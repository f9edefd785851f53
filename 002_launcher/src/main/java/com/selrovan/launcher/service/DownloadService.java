package com.selrovan.launcher.service;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.util.HexFormat;

/**
 * HTTP text requests and checked file downloads; redirects are followed, and a file only reaches
 * its target path once it is complete and its sha1 matches.
 */
public class DownloadService {
    /**
     * Redirect.NORMAL follows redirects but not from https to http. The connect timeout covers
     * only connecting; send gives each request its own 60-second limit.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(20))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Any answer outside 2xx, or no answer, throws IllegalStateException naming the url.
     */
    public String getText(String url) {
        return send(url, HttpResponse.BodyHandlers.ofString());
    }

    /**
     * A null or blank sha1 means no check. Without force, an existing file is kept when it matches
     * the sha1 or none is given. Otherwise the file is fetched into a temporary file in the
     * target's folder, checked, and moved over the target, so a failed download never leaves a
     * partial file in its place.
     */
    public void download(String url, Path target, String sha1, boolean force) {
        boolean check = sha1 != null && !sha1.isBlank();
        // Compared ignoring case because the computed digest is lower-case hex while a given sha1
        // may be upper case.
        if (!force && Files.isRegularFile(target) && (!check || sha1.equalsIgnoreCase(sha1(target)))) return;
        Path temporary = null;
        try {
            Files.createDirectories(target.getParent());
            // The temporary file is made in the target's own folder so the move stays on one file
            // system. Its name starts with the target's name and ends in ".part".
            temporary = Files.createTempFile(target.getParent(), target.getFileName().toString(), ".part");
            send(url, HttpResponse.BodyHandlers.ofFile(temporary));
            if (check && !sha1.equalsIgnoreCase(sha1(temporary))) {
                throw new IllegalStateException("Checksum mismatch for " + url);
            }
            // REPLACE_EXISTING is needed when force is on or the existing file failed its check.
            Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to save " + url + " to " + target, exception);
        } finally {
            // Already moved away on success; otherwise this drops the partial file.
            if (temporary != null) {
                try { Files.deleteIfExists(temporary); } catch (IOException ignored) {}
            }
        }
    }

    private <T> T send(String url, HttpResponse.BodyHandler<T> handler) {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(Duration.ofSeconds(60)).GET().build();
        HttpResponse<T> response;
        try {
            response = http.send(request, handler);
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to reach " + url + ": " + exception.getMessage(), exception);
        } catch (InterruptedException exception) {
            // The interrupt flag is restored so callers can still see the interrupt after it
            // becomes an unchecked exception.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Download interrupted: " + url, exception);
        }
        // The status is checked only after the body is handled. With ofFile an error page is
        // already in the temporary file, and download's finally removes it.
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            throw new IllegalStateException("HTTP " + response.statusCode() + " from " + url);
        }
        return response.body();
    }

    private String sha1(Path file) {
        try (InputStream input = Files.newInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            // Hashed in 64 KiB blocks, so large files are never held in memory whole.
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = input.read(buffer)) != -1) digest.update(buffer, 0, read);
            return HexFormat.of().formatHex(digest.digest());
        } catch (IOException | NoSuchAlgorithmException exception) {
            throw new IllegalStateException("Unable to check " + file, exception);
        }
    }
}
