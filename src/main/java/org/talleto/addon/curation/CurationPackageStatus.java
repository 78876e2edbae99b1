/*
 * Curation verdict for a package: permitted flag, message and SecurityDecision.
 */
package org.talleto.addon.curation;

public record CurationPackageStatus(boolean permitted, String message, SecurityDecision securityDecision) {
}
