/*
 * Holds the curation setting for allowing downloads when status is unavailable.
 */
package org.talleto.addon.curation;

public record CurationInterfaceSettings(boolean allowDownloadWhenUnavailable) {
}
