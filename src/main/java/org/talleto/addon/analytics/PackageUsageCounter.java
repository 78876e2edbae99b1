/*
 * Keeps per-repository-type counts of successful downloads, redirected downloads, uploads and head
 * requests in four enum maps of atomic integers. The constructor fills every map for every type.
 * Each track method increments one entry, but only when the consumption metrics setting was on
 * when the counter was built.
 */
package org.talleto.addon.analytics;

import java.util.EnumMap;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.Getter;

import org.talleto.common.ConstantValues;
import org.talleto.descriptor.repo.RepoType;

/**
 * Counts successful package downloads, head requests, redirects and uploads.
 */
public class PackageUsageCounter {

    /**
     * Read once in the constructor, so later changes to the setting do not affect an existing
     * counter.
     */
    private final boolean packageConsumptionMetricsEnabled;
    @Getter
    private final EnumMap<RepoType, AtomicInteger> successfulPackagesDownloads;
    @Getter
    private final EnumMap<RepoType, AtomicInteger> successfulPackagesHeadRequests;
    @Getter
    private final EnumMap<RepoType, AtomicInteger> redirectedPackagesDownloads;
    @Getter
    private final EnumMap<RepoType, AtomicInteger> successfulPackagesUploads;

    public PackageUsageCounter() {
        successfulPackagesDownloads = new EnumMap<>(RepoType.class);
        redirectedPackagesDownloads = new EnumMap<>(RepoType.class);
        successfulPackagesUploads = new EnumMap<>(RepoType.class);
        successfulPackagesHeadRequests = new EnumMap<>(RepoType.class);
        // Giving every enum constant a zero entry lets the track methods call get without a
        // missing-key check. After this loop only the AtomicInteger values change, never the maps'
        // keys.
        for (RepoType repoType : RepoType.values()) {
            successfulPackagesDownloads.put(repoType, new AtomicInteger(0));
            redirectedPackagesDownloads.put(repoType, new AtomicInteger(0));
            successfulPackagesUploads.put(repoType, new AtomicInteger(0));
            successfulPackagesHeadRequests.put(repoType, new AtomicInteger(0));
        }
        packageConsumptionMetricsEnabled = ConstantValues.consumptionUsageMetricsEnabled.getBoolean();
    }

    public void trackSuccessfulPackageDownload(RepoType repoType){
        if (!packageConsumptionMetricsEnabled) {
            return;
        }
        // repoType must be non-null, because get would return null and the increment would throw.
        // For example, two downloads for one type raise its entry from 0 to 2 while other types
        // stay at 0.
        this.getSuccessfulPackagesDownloads().get(repoType).incrementAndGet();
    }

    public void trackPackageDownloadRedirect(RepoType repoType){
        if (!packageConsumptionMetricsEnabled) {
            return;
        }
        // Counted separately from successful downloads, so a redirect does not change the download
        // count.
        this.getRedirectedPackagesDownloads().get(repoType).incrementAndGet();
    }

    public void trackSuccessfulPackageUpload(RepoType repoType){
        if (!packageConsumptionMetricsEnabled) {
            return;
        }
        this.getSuccessfulPackagesUploads().get(repoType).incrementAndGet();
    }

    public void trackSuccessfulPackageHeadRequest(RepoType repoType){
        if (!packageConsumptionMetricsEnabled) {
            return;
        }
        this.getSuccessfulPackagesHeadRequests().get(repoType).incrementAndGet();
    }
}
