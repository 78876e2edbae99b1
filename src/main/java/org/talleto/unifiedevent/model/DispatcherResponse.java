package org.talleto.unifiedevent.model;

import lombok.Builder;

/**
 * Wrapper for dispatcher (interception point) response
 *
 */
@Builder(toBuilder = true)
public record DispatcherResponse(boolean shouldProceed, String message, ResponseContextData data) {
}
