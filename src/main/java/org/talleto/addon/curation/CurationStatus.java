package org.talleto.addon.curation;

import java.util.Set;

import org.talleto.common.repo.PackageType;

public record CurationStatus(
        boolean status,
        boolean blockDownloadEnabled,
        boolean indexVersionsCompliantEnabled,
        boolean allowDownloadWhenUnavailable,
        Set<PackageType> forceCVSPackages
) {

    /**
     * Configured CVS packages, normalized to a non-null immutable set so callers can
     * test membership without null-checks.
     */
    public CurationStatus {
        forceCVSPackages = ForceCVSPackagesParser.emptyIfNull(forceCVSPackages);
    }

    public static final CurationStatus DISABLED =
            new CurationStatus(false, false, false, false, Set.of());
}
