/*
 * Wraps per-version summaries with an error status; Lombok adds accessors and constructors.
 */
package org.talleto.addon.xray;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class XrayArtifactsSummary {
    private List<XrayArtifactSummary> versions;
    private String errorStatus;

    /**
     * Sets only versions, so errorStatus stays null.
     */
    public XrayArtifactsSummary(List<XrayArtifactSummary> versions) {
        this.versions = versions;
    }
}
