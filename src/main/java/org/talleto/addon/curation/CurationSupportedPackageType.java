/*
 * A package type with its supported URLs and index-version-compliant URLs.
 */
package org.talleto.addon.curation;

import java.util.List;

public record CurationSupportedPackageType(
        String packageType,
        List<String> supportedUrls,
        List<String> indexVersionsCompliantUrls) {
}
