/*
 * Holds archive package counters; Lombok's @Data generates their getters, setters, equals,
 * hashCode and toString.
 */
package org.talleto.addon.archive.v2.statistics;

import lombok.Data;

@Data
public class ArchivePackageStats {
    private long policiesTotal;
    private long runsTotal;
    private long packagesCleaned;
    private long archivedPackagesVirtualSize;
    private long archivedPackagesPhysicalSize;
    private long packagesFailed;
}
