/*
 * Holds cleanup package statistics as long counters, each starting at zero; Lombok @Data generates
 * getters, setters, equals, hashCode and toString.
 */
package org.talleto.addon.cleanup.statistics;

import lombok.Data;

@Data
public class CleanupPackageStats {
    private long policiesTotal;
    private long runsTotal;
    private long packagesCleaned;
    private long cleanedPackagesVirtualSize;
    private long cleanedPackagesPhysicalSize;
    private long packagesFailed;
    private long artifactsCleaned;
}
