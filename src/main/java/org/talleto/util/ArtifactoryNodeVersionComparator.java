/*
 * Checks whether one version string equals, precedes or follows another by parsing both with
 * ArtifactoryVersion.fromVersionString and letting the parsed objects decide. Each comparison
 * parses both strings, warns through the shared logger when either result is null, then answers.
 */
package org.talleto.util;

import java.util.Objects;

import org.talleto.version.ArtifactoryVersion;
import org.jfrog.storage.common.VersionComparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Compares two Artifactory version and return their (in)-equality
 */
public class ArtifactoryNodeVersionComparator implements VersionComparator {
    private static final Logger log = LoggerFactory.getLogger(ArtifactoryNodeVersionComparator.class);

    @Override
    public boolean isVersionEqual(String myVersion, String otherVersion) {
        ArtifactoryVersion myArtVersion = ArtifactoryVersion.fromVersionString(myVersion);
        ArtifactoryVersion otherArtVersion = ArtifactoryVersion.fromVersionString(otherVersion);
        logIfBlank(myVersion, otherVersion, myArtVersion, otherArtVersion);
        // When both strings yield null, Objects.equals reports them equal; a null on one side only
        // gives false.
        return Objects.equals(myArtVersion, otherArtVersion);
    }

    @Override
    public boolean isVersionBefore(String myVersion, String otherVersion) {
        ArtifactoryVersion myArtVersion = ArtifactoryVersion.fromVersionString(myVersion);
        ArtifactoryVersion otherArtVersion = ArtifactoryVersion.fromVersionString(otherVersion);
        logIfBlank(myVersion, otherVersion, myArtVersion, otherArtVersion);
        // A null on either side short-circuits to false, so before is never called on or with
        // null.
        return myArtVersion != null && otherArtVersion != null && myArtVersion.before(otherArtVersion);
    }

    @Override
    public boolean isVersionAfter(String myVersion, String otherVersion) {
        ArtifactoryVersion myArtVersion = ArtifactoryVersion.fromVersionString(myVersion);
        ArtifactoryVersion otherArtVersion = ArtifactoryVersion.fromVersionString(otherVersion);
        logIfBlank(myVersion, otherVersion, myArtVersion, otherArtVersion);
        // With the same null guard as isVersionBefore, a missing parse result gives false instead
        // of throwing.
        return myArtVersion != null && otherArtVersion != null && myArtVersion.after(otherArtVersion);
    }

    private void logIfBlank(String myVersion, String otherVersion, ArtifactoryVersion myArtVersion,
            ArtifactoryVersion otherArtVersion) {
        // Warns on a null parse result rather than on blank input, logging the raw strings so the
        // failing value shows.
        if ((myArtVersion == null) || (otherArtVersion == null)) {
            log.warn("Can't compare against empty version! {} <> {}", myVersion, otherVersion);
        }
    }
}
