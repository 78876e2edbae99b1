/*
 * Wraps any payload in an event envelope. The fixed metadata comes from constants here, while the
 * id, timestamp, per-type data schema and headers come from the supplied context provider when the
 * envelope is built.
 */
package org.talleto.unifiedevent.builder;

import lombok.experimental.UtilityClass;

import org.talleto.unifiedevent.UnifiedEventContextProvider;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;

/**
 * Util class for building the {@link EventEnvelope}.
 */
@UtilityClass
public class EventEnvelopeBuilder {

    /**
     * Lombok's UtilityClass makes these fields static, so every call uses the same envelope
     * constants.
     */
    private final String SPEC_VERSION = "1.0";
    private final String EVENT_SOURCE = "artifactory";
    private final String DATA_CONTENT_TYPE = "application/json";

    /**
     * Generic method to build the {@link EventEnvelope} for all the supported event types
     */
    public <T> EventEnvelope<T> populateEventEnvelopeData(T eventData, String subject, UnifiedEventContextProvider contextProvider, SupportedUnifiedEvents eventType) {

        // Each call asks the provider for a new id and timestamp, and looks up the schema with the
        // same eventType that fills the type field.
        return EventEnvelope.<T>builder()
                .specVersion(SPEC_VERSION)
                .id(contextProvider.generateEventId())
                .type(eventType)
                .subject(subject)
                .data(eventData)
                .source(EVENT_SOURCE)
                .time(contextProvider.getCurrentTimestamp())
                .dataSchema(contextProvider.getDataSchema(eventType))
                .dataContentType(DATA_CONTENT_TYPE)
                .eventHeaders(contextProvider.getEventHeaders())
                .build();
    }

}
