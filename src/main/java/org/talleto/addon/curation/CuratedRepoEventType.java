/*
 * Kinds of repository change that a CuratedRepoEvent can report.
 */
package org.talleto.addon.curation;

public enum CuratedRepoEventType {
    ENABLE,
    DISABLE,
    REPO_DELETED,
    CURATABLE_ADDED,
    CURATED_ADDED,
    URL_CHANGED
}
