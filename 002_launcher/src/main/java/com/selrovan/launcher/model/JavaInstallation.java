/*
 * A Java executable with its major version; isJava21 compares exactly.
 */
package com.selrovan.launcher.model;

import java.nio.file.Path;

public record JavaInstallation(Path executable, int majorVersion, String versionText) {
    public boolean isJava21() {
        return majorVersion == 21;
    }
}
