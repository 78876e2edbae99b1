/*
 * Immutable event tying a repository's key, URL, type and project to a CuratedRepoEventType.
 */
package org.talleto.addon.curation;

public record CuratedRepoEvent(
        String repoKey,
        String repoUrl,
        String repoType,
        String projectKey,
        CuratedRepoEventType eventType
) {}
