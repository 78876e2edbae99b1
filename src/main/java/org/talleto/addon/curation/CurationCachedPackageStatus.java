/*
 * Pairs a curation verdict with the payload describing the requested package.
 */
package org.talleto.addon.curation;

public record CurationCachedPackageStatus(
        CurationPackageStatusPayload payload,
        CurationPackageStatus status) {
}
