/*
 * Turns an event envelope into JSON, either as a String or as UTF-8 encoded bytes, through one
 * shared Jackson mapper. Any Jackson failure is logged with its stack trace and rethrown as
 * UnifiedEventException, which carries only the message text.
 */
package org.talleto.unifiedevent.serializer;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;

import lombok.extern.slf4j.Slf4j;

import org.talleto.exception.UnifiedEventException;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class SerializationServiceImpl implements SerializationService {
    /**
     * Default-configured mapper, created once per service instance and reused by both methods;
     * Jackson mappers may be shared across threads for writing.
     */
    private final ObjectMapper objectMapper = new ObjectMapper();

    @Override
    public <T> String toJsonString(EventEnvelope<T> unifiedEvent) {
        try {
            return objectMapper.writeValueAsString(unifiedEvent);
        } catch (JsonProcessingException e) {
            log.error("Failed to serialize EventEnvelope to JSON string", e);
            throw new UnifiedEventException("Failed to serialize event: " + e.getMessage());
        }
    }

    @Override
    public <T> byte[] toBytes(EventEnvelope<T> eventEnvelope) {
        try {
            return objectMapper.writeValueAsString(eventEnvelope).getBytes(StandardCharsets.UTF_8);
        } catch (JsonProcessingException e) {
            log.error("Failed to serialize EventEnvelope to bytes", e);
            throw new UnifiedEventException("Failed to serialize event: " + e.getMessage());
        }
    }
}
