/*
 * Mutable holder for a list of repository access records.
 */
package org.talleto.metrics;

import java.util.List;

import lombok.Data;

@Data
public class MetricsMetadata {
    private List<MetricsInfo> metricsInfoList;
}
