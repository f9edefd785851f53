/*
 * Creates a directory if needed and asks the desktop environment to open it. I/O failures and
 * missing desktop support become IllegalStateException.
 */
package com.selrovan.launcher.service;

import java.awt.Desktop;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class FileSystemService {
    public void openDirectory(Path path) {
        try {
            Files.createDirectories(path);
            if (!Desktop.isDesktopSupported()) {
                throw new IllegalStateException("Opening folders is not supported on this system.");
            }
            Desktop.getDesktop().open(path.toFile());
        } catch (IOException exception) {
            throw new IllegalStateException("Unable to open " + path, exception);
        }
    }
}
