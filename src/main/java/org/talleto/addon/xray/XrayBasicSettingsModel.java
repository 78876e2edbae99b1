/*
 * Mutable Lombok bean of Xray switches and timeouts; with the no-arg constructor, every flag
 * starts false.
 */
package org.talleto.addon.xray;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class XrayBasicSettingsModel {
    private boolean xrayEnabled;
    private boolean allowDownloadsXrayUnavailable;
    private boolean allowOperationsXrayUnavailable;
    private boolean allowBlockedArtifactsDownload;
    /**
     * Boxed Integer, so each timeout can be null, unlike the flags.
     */
    private Integer blockUnscannedTimeoutSeconds;
    private Integer blockUnfinishedScansTimeoutSeconds;
}
