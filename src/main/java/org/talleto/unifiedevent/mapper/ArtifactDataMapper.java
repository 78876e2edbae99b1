/*
 * Declares, through MapStruct annotations, how an artifact change becomes an event envelope.
 * toArtifactEventEnvelopeV1 fills the envelope headers from fixed values and the injected context
 * provider, and it maps the resource context into the payload through toArtifactEventData, which
 * builds the artifact section with toArtifactData. The protected helpers below are what the
 * mapping expressions call. Each helper tolerates a null context or null nested parts, returning
 * null (or an empty map for properties) instead of throwing. ArtifactDataMapperImpl carries out
 * these mappings.
 */
package org.talleto.unifiedevent.mapper;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;

import org.talleto.common.resource.BaseResource;
import org.talleto.fs.RepoResource;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.unifiedevent.UnifiedEventContextProvider;
import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.artifact.ArtifactData;
import org.talleto.unifiedevent.model.artifact.ArtifactEventData;
import org.mapstruct.Mapper;
import org.mapstruct.Mapping;
import org.mapstruct.Mappings;
import org.springframework.beans.factory.annotation.Autowired;

@Mapper(componentModel = "spring")
public abstract class ArtifactDataMapper {

    /**
     * Spring injects this field, so it is set only once the mapper runs as a Spring bean. Every
     * id, source, timestamp, schema, header set, user context and repo type in the envelope comes
     * from it.
     */
    @Autowired
    protected UnifiedEventContextProvider contextProvider;

    /**
     * Map ArtifactResourceContext to EventEnvelope with typed payload (ArtifactEventData).
     */
    @Mappings({
            // The spec version and content type go in as constants. The id and time are produced
            // fresh on each call, so two envelopes built from the same input differ in those
            // fields.
            @Mapping(target = "specVersion", constant = "1.0"),
            @Mapping(target = "id", expression = "java(contextProvider.generateEventId())"),
            @Mapping(target = "type", source = "type"),
            @Mapping(target = "source", expression = "java(contextProvider.buildSourceHeader())"),
            @Mapping(target = "time", expression = "java(contextProvider.getCurrentTimestamp())"),
            @Mapping(target = "subject", expression = "java(getSubject(resourceContext))"),
            @Mapping(target = "dataSchema", expression = "java(contextProvider.getDataSchema(type))"),
            @Mapping(target = "eventHeaders", expression = "java(contextProvider.getEventHeaders())"),
            @Mapping(target = "dataContentType", constant = "application/json"),
            @Mapping(target = "data", source = "resourceContext")
    })
    public abstract EventEnvelope<ArtifactEventData> toArtifactEventEnvelopeV1(SupportedUnifiedEvents type,
                                                                                ArtifactResourceContext resourceContext);

    @Mappings({
            // The whole resource context feeds toArtifactData for the artifact section, while the
            // user context comes from the provider, not from the resource.
            @Mapping(target = "artifact", source = "resourceContext"),
            @Mapping(target = "context", expression = "java(contextProvider.getUserContext())"),
            @Mapping(target = "request", expression = "java(safeGetRequest(resourceContext))")
    })
    protected abstract ArtifactEventData toArtifactEventData(ArtifactResourceContext resourceContext);

    @Mappings({
            // The repo type is resolved from the repo key, so a context without a resource gives a
            // null key and getRepoType is then called with null.
            @Mapping(target = "repoKey", expression = "java(getRepoKey(resourceContext))"),
            @Mapping(target = "repoType", expression = "java(contextProvider.getRepoType(getRepoKey(resourceContext)))"),
            @Mapping(target = "path", expression = "java(getRepoPath(resourceContext))"),
            @Mapping(target = "created", expression = "java(safeGetCreated(resourceContext))"),
            @Mapping(target = "lastModified", expression = "java(safeGetLastModified(resourceContext))"),
            @Mapping(target = "md5", expression = "java(safeGetMd5(resourceContext))"),
            @Mapping(target = "sha1", expression = "java(safeGetSha1(resourceContext))"),
            @Mapping(target = "sha256", expression = "java(safeGetSha256(resourceContext))"),
            @Mapping(target = "properties", expression = "java(safeGetProperties(resourceContext))")
    })
    protected abstract ArtifactData toArtifactData(ArtifactResourceContext resourceContext);

    // ---------- Helper methods ----------

    protected String getSubject(ArtifactResourceContext ctx) {
        // The subject is the pretty form of the repo path, while getRepoPath below returns the
        // plain path. Any null link in ctx, resource or path gives null.
        return Optional.ofNullable(ctx)
                .map(ArtifactResourceContext::repoResource)
                .map(RepoResource::getRepoPath)
                .map(RepoPath::toPrettyPath)
                .orElse(null);
    }

    protected String getRepoKey(ArtifactResourceContext ctx) {
        return Optional.ofNullable(ctx)
                .map(ArtifactResourceContext::repoResource)
                .map(BaseResource::getRepoKey)
                .orElse(null);
    }

    protected String getRepoPath(ArtifactResourceContext ctx) {
        return Optional.ofNullable(ctx)
                .map(ArtifactResourceContext::repoResource)
                .map(RepoResource::getRepoPath)
                .map(RepoPath::getPath)
                .orElse(null);
    }

    /**
     * Returns the context's request object as it is, or null when there is no context.
     */
    protected ArtifactoryRequest safeGetRequest(ArtifactResourceContext ctx) {
        return ctx != null ? ctx.artifactoryRequest() : null;
    }

    /**
     * These timestamp and checksum getters share one guard, so a null context, resource or info
     * yields null rather than a NullPointerException.
     */
    protected Long safeGetCreated(ArtifactResourceContext ctx) {
        return (ctx != null && ctx.repoResource() != null && ctx.repoResource().getInfo() != null)
                ? ctx.repoResource().getInfo().getCreated() : null;
    }

    protected Long safeGetLastModified(ArtifactResourceContext ctx) {
        return (ctx != null && ctx.repoResource() != null && ctx.repoResource().getInfo() != null)
                ? ctx.repoResource().getInfo().getLastModified() : null;
    }

    protected String safeGetMd5(ArtifactResourceContext ctx) {
        return (ctx != null && ctx.repoResource() != null && ctx.repoResource().getInfo() != null)
                ? ctx.repoResource().getInfo().getMd5() : null;
    }

    protected String safeGetSha1(ArtifactResourceContext ctx) {
        return (ctx != null && ctx.repoResource() != null && ctx.repoResource().getInfo() != null)
                ? ctx.repoResource().getInfo().getSha1() : null;
    }

    protected String safeGetSha256(ArtifactResourceContext ctx) {
        // The sha256 field is filled from the info's getSha2 value.
        return (ctx != null && ctx.repoResource() != null && ctx.repoResource().getInfo() != null)
                ? ctx.repoResource().getInfo().getSha2() : null;
    }

    protected Map<String, Collection<String>> safeGetProperties(ArtifactResourceContext ctx) {
        // Properties fall back to an empty map when the context or its properties are null, and
        // otherwise are exposed through asMap.
        return (ctx != null && ctx.properties() != null)
                ? ctx.properties().asMap() : Collections.emptyMap();
    }
}
