/*
 * Pairs package metadata text with a flag saying whether negotiation is required.
 */
package org.talleto.repo;

public record Metadata(String packageMetadata, boolean negotiationRequired) {
}
