/*
 * Immutable record with package type, URL, repository, project and user for a cached-package
 * event.
 */
package org.talleto.addon.curation;

public record CachedPackageEvent(String packageType, String packageUrl, String repoKey,
                                 String projectKey, String user) {
}
