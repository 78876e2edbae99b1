/*
 * Declares analytics hooks for token creation and for package downloads, redirects, uploads and
 * head requests. Every default does nothing, so implementations override only the events they
 * record.
 */
package org.talleto.addon.analytics;

import org.talleto.common.addon.Addon;
import org.talleto.descriptor.repo.RepoType;

public interface AnalyticsAddon extends Addon {

    default void userCreatedToken(RepoType repoType, String userName) {
    }

    default void trackSuccessfulPackageDownload(RepoType repoType) {
    }

    default void trackPackageDownloadRedirect(RepoType repoType) {
    }

    default void trackSuccessfulPackageUpload(RepoType repoType) {
    }

    default void trackSuccessfulPackageHeadRequest(RepoType repoType) {
    }

    /**
     * Builds a new counter on each call, so this default never returns accumulated counts.
     */
    default PackageUsageCounter getPackageUsageData() {
        return new PackageUsageCounter();
    }
}
