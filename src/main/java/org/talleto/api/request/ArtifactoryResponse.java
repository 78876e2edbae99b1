/*
 * Declares a response interface that has no methods of its own.
 */
package org.talleto.api.request;

public interface ArtifactoryResponse {
}
