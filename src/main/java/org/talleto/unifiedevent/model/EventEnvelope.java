/*
 * Immutable generic record that wraps a typed payload with event metadata and headers.
 */
package org.talleto.unifiedevent.model;

import lombok.Builder;

import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;

/**
 * toBuilder lets callers copy an envelope while changing only chosen fields.
 */
@Builder(toBuilder = true)
public record EventEnvelope<T>(String specVersion, String id, SupportedUnifiedEvents type, String source, String time,
                               String subject, String dataSchema, String dataContentType,
                               HeadersData eventHeaders, T data) {
}
