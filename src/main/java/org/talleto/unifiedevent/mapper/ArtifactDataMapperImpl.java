/*
 * Concrete implementation of ArtifactDataMapper that builds artifact event envelopes step by step.
 * toArtifactEventEnvelopeV1 calls toArtifactEventData, which calls toArtifactData, and all three
 * draw on the inherited contextProvider and the null-safe helpers. Each level returns null only
 * when its own input is absent. A missing resource context therefore still yields an envelope with
 * a generated id, source and time, but with null data and subject.
 */
package org.talleto.unifiedevent.mapper;

import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.HeadersData;
import org.talleto.unifiedevent.model.artifact.ArtifactData;
import org.talleto.unifiedevent.model.artifact.ArtifactEventData;
import org.springframework.stereotype.Component;

@Component
public class ArtifactDataMapperImpl extends ArtifactDataMapper {

    @Override
    public EventEnvelope<ArtifactEventData> toArtifactEventEnvelopeV1(SupportedUnifiedEvents type, ArtifactResourceContext resourceContext) {
        // Null comes back only when both arguments are null. A type with no context, or a context
        // with no type, still produces an envelope.
        if ( type == null && resourceContext == null ) {
            return null;
        }

        SupportedUnifiedEvents type1 = null;
        type1 = type;
        ArtifactEventData data = null;
        data = toArtifactEventData( resourceContext );
        String specVersion = null;
        specVersion = "1.0";
        String id = null;
        id = contextProvider.generateEventId();
        String source = null;
        source = contextProvider.buildSourceHeader();
        String time = null;
        time = contextProvider.getCurrentTimestamp();
        String subject = null;
        subject = getSubject( resourceContext );
        String dataContentType = null;
        dataContentType = "application/json";
        String dataSchema = null;
        // The schema is looked up from the raw type argument, which may be null when only a
        // context was given.
        dataSchema = contextProvider.getDataSchema( type );
        HeadersData eventHeaders = null;
        eventHeaders = contextProvider.getEventHeaders();

        // The arguments follow EventEnvelope's constructor order: spec version, id, type, source,
        // time, subject, schema, content type, headers, data. Swapping two of the String arguments
        // would still compile.
        EventEnvelope<ArtifactEventData> eventEnvelope = new EventEnvelope<ArtifactEventData>( specVersion, id, type1, source, time, subject, dataSchema, dataContentType, eventHeaders, data );

        return eventEnvelope;
    }

    @Override
    protected ArtifactEventData toArtifactEventData(ArtifactResourceContext resourceContext) {
        if ( resourceContext == null ) {
            return null;
        }

        ArtifactEventData.ArtifactEventDataBuilder artifactEventData = ArtifactEventData.builder();

        artifactEventData.artifact( toArtifactData( resourceContext ) );
        artifactEventData.context( contextProvider.getUserContext() );
        artifactEventData.request( safeGetRequest( resourceContext ) );

        return artifactEventData.build();
    }

    @Override
    protected ArtifactData toArtifactData(ArtifactResourceContext resourceContext) {
        if ( resourceContext == null ) {
            return null;
        }

        ArtifactData.ArtifactDataBuilder artifactData = ArtifactData.builder();

        artifactData.repoKey( getRepoKey( resourceContext ) );
        // getRepoKey is evaluated twice, once for the key itself and once to resolve the repo type
        // from it.
        artifactData.repoType( contextProvider.getRepoType( getRepoKey( resourceContext ) ) );
        artifactData.path( getRepoPath( resourceContext ) );
        artifactData.created( safeGetCreated( resourceContext ) );
        artifactData.lastModified( safeGetLastModified( resourceContext ) );
        artifactData.md5( safeGetMd5( resourceContext ) );
        artifactData.sha1( safeGetSha1( resourceContext ) );
        artifactData.sha256( safeGetSha256( resourceContext ) );
        artifactData.properties( safeGetProperties( resourceContext ) );

        return artifactData.build();
    }
}
