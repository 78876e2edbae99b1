/*
 * Holds the absolute home folder, a server id, and a SysConfig built on first use. One instance is
 * shared process-wide through a volatile static: get() throws until bind has run.
 */
package org.talleto.common.home;

import com.jfrog.sysconf.SysConfig;

import java.io.File;
import java.util.UUID;

/**
 * The server's home folder (its {@code etc/system.yaml} and keys), bound once at start.
 */
public class ArtifactoryHome {

    private static volatile ArtifactoryHome bound;

    private final File homeDir;
    private final String serverId;
    private volatile SysConfig sysConfig;

    public ArtifactoryHome(File homeDir) {
        this.homeDir = homeDir.getAbsoluteFile();
        // A new random UUID is made per instance, so two homes over the same folder get different
        // ids.
        this.serverId = UUID.randomUUID().toString();
    }

    public static ArtifactoryHome get() {
        ArtifactoryHome home = bound;
        if (home == null) {
            throw new IllegalStateException("Artifactory home is not bound");
        }
        return home;
    }

    public static boolean isBound() {
        return bound != null;
    }

    public static void bind(ArtifactoryHome home) {
        bound = home;
    }

    public File getEtcDir() {
        // Resolved under the home folder on each call.
        return new File(homeDir, "etc");
    }

    public String getServerId() {
        return serverId;
    }

    public SysConfig getSysConfig() {
        // Built on first use from the home path, then reused.
        if (sysConfig == null) {
            sysConfig = new SysConfig.Builder().withHome(homeDir.getAbsolutePath()).build();
        }
        return sysConfig;
    }
}
