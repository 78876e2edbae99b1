/*
 * Per-version summary bean that Jackson maps with snake_case names, so detailsUrl matches
 * details_url; Lombok adds accessors, equality and constructors.
 */
package org.talleto.addon.xray;

import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class XrayArtifactSummary {
    private String version;
    private String status;
    /**
     * Two nested string-keyed levels ending in integer counts.
     */
    private Map<String, Map<String, Integer>> violations;
    private String detailsUrl;

    /**
     * Package-private; sets only status and leaves the other fields null.
     */
    XrayArtifactSummary(String status) {
        this.status = status;
    }
}
