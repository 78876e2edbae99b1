/*
 * MapStruct generates a Spring bean that wraps repo config event data in a version 1.0 event
 * envelope. The envelope's type, subject and data come from the method arguments, and its spec
 * version and content type are fixed constants. Its id, source, time, data schema and event
 * headers are taken from the injected context provider each time the mapper runs. The bean must be
 * obtained from Spring so the provider is injected before any mapping call.
 */
package org.talleto.unifiedevent.mapper;

import org.talleto.unifiedevent.UnifiedEventContextProvider;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * MapStruct mapper for converting RepoConfigEventData to EventEnvelope format.
 * <p>
 * Uses UnifiedEventContextProvider for contextual information.
 */
@Mapper(componentModel = "spring")
public abstract class RepoConfigEventEnvelopeMapper {

    /**
     * Protected so that expressions in the generated subclass can reach it; if it was never
     * injected, each of those expressions throws a NullPointerException.
     */
    @Autowired
    protected UnifiedEventContextProvider contextProvider;

    /**
     * Map RepoConfigEventData to EventEnvelope (version 1.0).
     *
     * @param eventType the event type
     * @param eventData the repo config event data
     * @param subject   the event subject
     * @return the EventEnvelope
     */
    @Mappings({
            // Expressions are copied as Java source into the generated method and run on every
            // call. The dataSchema expression refers to the eventType parameter by name, so
            // renaming that parameter breaks generation.
            @Mapping(target = "specVersion", constant = "1.0"),
            @Mapping(target = "id", expression = "java(contextProvider.generateEventId())"),
            @Mapping(target = "type", source = "eventType"),
            @Mapping(target = "source", expression = "java(contextProvider.buildSourceHeader())"),
            @Mapping(target = "time", expression = "java(contextProvider.getCurrentTimestamp())"),
            @Mapping(target = "subject", source = "subject"),
            @Mapping(target = "dataContentType", constant = "application/json"),
            @Mapping(target = "dataSchema", expression = "java(contextProvider.getDataSchema(eventType))"),
            @Mapping(target = "eventHeaders", expression = "java(contextProvider.getEventHeaders())"),
            @Mapping(target = "data", source = "eventData")
    })
    public abstract EventEnvelope<RepoConfigEventData> toRepoConfigEventEnvelopeV1(SupportedUnifiedEvents eventType,
                                                                                    RepoConfigEventData eventData,
                                                                                    String subject);
}
