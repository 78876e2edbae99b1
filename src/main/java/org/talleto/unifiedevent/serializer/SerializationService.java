package org.talleto.unifiedevent.serializer;

import org.talleto.unifiedevent.model.EventEnvelope;

/**
 * SPI to serialize UnifiedEvent to JSON string or byte array.
 */
public interface SerializationService {
    <T> String toJsonString(EventEnvelope<T> event);

    <T> byte[] toBytes(EventEnvelope<T> event);
}
