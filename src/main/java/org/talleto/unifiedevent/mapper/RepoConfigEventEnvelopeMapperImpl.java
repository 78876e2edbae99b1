/*
 * Wraps repository configuration event data, already built by the caller, in an event envelope.
 * The data and subject pass through unchanged. The id, source, time, schema and headers come from
 * the inherited contextProvider, and the spec version and content type are fixed.
 */
package org.talleto.unifiedevent.mapper;

import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.HeadersData;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;
import org.springframework.stereotype.Component;

@Component
public class RepoConfigEventEnvelopeMapperImpl extends RepoConfigEventEnvelopeMapper {

    @Override
    public EventEnvelope<RepoConfigEventData> toRepoConfigEventEnvelopeV1(SupportedUnifiedEvents eventType, RepoConfigEventData eventData, String subject) {
        // Null comes back only when all three arguments are null. If any one is present, the
        // result is an envelope with the others left null.
        if ( eventType == null && eventData == null && subject == null ) {
            return null;
        }

        SupportedUnifiedEvents type = null;
        type = eventType;
        RepoConfigEventData data = null;
        data = eventData;
        String subject1 = null;
        subject1 = subject;
        String specVersion = null;
        specVersion = "1.0";
        String id = null;
        // A new id and timestamp are taken from the provider on every call.
        id = contextProvider.generateEventId();
        String source = null;
        source = contextProvider.buildSourceHeader();
        String time = null;
        time = contextProvider.getCurrentTimestamp();
        String dataContentType = null;
        dataContentType = "application/json";
        String dataSchema = null;
        dataSchema = contextProvider.getDataSchema( eventType );
        HeadersData eventHeaders = null;
        eventHeaders = contextProvider.getEventHeaders();

        // The same eventData reference becomes the envelope's data, so later changes to that
        // object show through the envelope.
        EventEnvelope<RepoConfigEventData> eventEnvelope = new EventEnvelope<RepoConfigEventData>( specVersion, id, type, source, time, subject1, dataSchema, dataContentType, eventHeaders, data );

        return eventEnvelope;
    }
}
