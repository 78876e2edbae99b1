/*
 * A repository's key, package type, URL and project, and whether it is curated.
 */
package org.talleto.addon.curation;

public record CurationSupportedRepository(String key, String packageType, String url, String project, boolean curated) {
}
