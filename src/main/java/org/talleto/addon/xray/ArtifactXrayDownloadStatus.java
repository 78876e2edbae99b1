package org.talleto.addon.xray;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * Indicates if a download is currently blocked or not
 */

@Data
@AllArgsConstructor
public class ArtifactXrayDownloadStatus {
    /**
     * Shared not-blocked status; with nothing blocked, blockReason stays null.
     */
    public static final ArtifactXrayDownloadStatus VALID = new ArtifactXrayDownloadStatus(false, false, null);
    private boolean blocked;
    private boolean blockUnscannedPolicyApplied;
    private String blockReason;
}
