/*
 * Turns artifact, storage, property, replication, remote-artifact and repository-config
 * notifications into event envelopes and hands them to the dispatcher handler. The artifact,
 * storage, property and replication paths follow the same three steps. First ArtifactDataBuilder
 * builds the common ArtifactData. Then ArtifactEventDataBuilder wraps it in event-specific data
 * together with the current user context. Finally EventEnvelopeBuilder populates an envelope whose
 * subject the context provider derives from that artifact data. Remote-artifact and repo-config
 * events skip the builders and get a complete envelope from a mapper. Every path ends in
 * dispatchUnifiedEvent, so a caller receives either a response that allows proceeding or an
 * exception.
 */
package org.talleto.unifiedevent;

import java.util.List;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.talleto.addon.replication.ReplicationTargetInfo;
import org.talleto.exception.UnifiedEventException;
import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.sapi.fs.VfsItem;
import org.talleto.sapi.interceptor.context.DeleteContext;
import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.builder.EventEnvelopeBuilder;
import org.talleto.unifiedevent.builder.artifact.ArtifactDataBuilder;
import org.talleto.unifiedevent.builder.artifact.ArtifactEventDataBuilder;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.mapper.ArtifactDataMapper;
import org.talleto.unifiedevent.mapper.DispatcherResponseMapper;
import org.talleto.unifiedevent.mapper.RepoConfigEventEnvelopeMapper;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.artifact.ArtifactData;
import org.talleto.unifiedevent.model.artifact.ArtifactEventData;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;
import org.springframework.stereotype.Service;

import static org.springframework.http.HttpStatus.CONFLICT;

/**
 * Implementation of {@link UnifiedEventService} interface.
 * Takes the relevant {@link org.talleto.request.Request},
 * builds the event payload and sends it via the {@link EventDispatcherHandler} to all the registered dispatchers.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class UnifiedEventServiceImpl implements UnifiedEventService {

    private final EventDispatcherHandler eventDispatcherHandler;
    /**
     * Supplies repository types, the user context and envelope subjects; it is also passed into
     * the builders and EventEnvelopeBuilder, so they all read from the same provider.
     */
    private final UnifiedEventContextProvider contextProvider;
    /**
     * Used only by sendRemoteArtifactEvent, where no ArtifactoryRequest or VFS item is available.
     */
    private final ArtifactDataMapper artifactDataMapper;
    /**
     * Used only by sendRepoConfigEvent.
     */
    private final RepoConfigEventEnvelopeMapper repoConfigEventEnvelopeMapper;

    @Override
    public DispatcherResponse sendArtifactEvent(SupportedUnifiedEvents supportedUnifiedEvent, ArtifactoryRequest request, RepoPath actualRepoPath) {
        // Build the common artifact data
        ArtifactData artifactData = ArtifactDataBuilder.buildDataForArtifactAction(request, contextProvider);
        // Build the event specific data
        ArtifactEventData artifactEventData = ArtifactEventDataBuilder.buildForArtifactEvent(artifactData, request, actualRepoPath, contextProvider.getUserContext());
        // Populate the event envelope
        EventEnvelope<ArtifactEventData> event = EventEnvelopeBuilder.populateEventEnvelopeData(artifactEventData, contextProvider.getSubjectForArtifactData(artifactData), contextProvider, supportedUnifiedEvent);
        // May throw UnifiedEventException instead of returning, if the consolidated dispatcher
        // response says not to proceed.
        return dispatchUnifiedEvent(event);
    }

    @Override
    public DispatcherResponse sendRemoteArtifactEvent(SupportedUnifiedEvents supportedUnifiedEvent, ArtifactResourceContext resourceContext) {
        // The mapper builds the whole envelope from the resource context in one step, replacing
        // the three builder calls used by the other artifact events.
        EventEnvelope<ArtifactEventData> eventData = artifactDataMapper.toArtifactEventEnvelopeV1(supportedUnifiedEvent, resourceContext);
        return dispatchUnifiedEvent(eventData);
    }

    /**
     * Artifact data comes from the stored VFS item rather than a request; the delete context and
     * target path are kept unchanged on the event data.
     */
    @Override
    public DispatcherResponse sendStorageEvent(SupportedUnifiedEvents supportedUnifiedEvent, VfsItem<? extends ItemInfo> info, DeleteContext ctx, RepoPath targetRepoPath) {
        // Build the common artifact data
        ArtifactData artifactData = ArtifactDataBuilder.buildDataFromItemInfo(info, contextProvider);
        // Build the event specific data
        ArtifactEventData artifactEventData = ArtifactEventDataBuilder.buildForStorageEvent(artifactData, ctx, contextProvider.getUserContext(), targetRepoPath);
        // Populate the event envelope
        EventEnvelope<ArtifactEventData> event = EventEnvelopeBuilder.populateEventEnvelopeData(artifactEventData, contextProvider.getSubjectForArtifactData(artifactData), contextProvider, supportedUnifiedEvent);
        return dispatchUnifiedEvent(event);
    }

    /**
     * Carries a single property name with its list of values, alongside the item's full property
     * map in the artifact data.
     */
    @Override
    public DispatcherResponse sendPropertyEvent(SupportedUnifiedEvents eventType, VfsItem<? extends ItemInfo> info, String propertyName, List<String> propertyValues) {
        // Build the common artifact data
        ArtifactData artifactData = ArtifactDataBuilder.buildDataFromItemInfo(info, contextProvider);
        // Build the event specific data
        ArtifactEventData artifactEventData = ArtifactEventDataBuilder.buildForPropertyEvent(artifactData, propertyName,
                propertyValues, contextProvider.getUserContext());
        // Populate the event envelope
        EventEnvelope<ArtifactEventData> event = EventEnvelopeBuilder.populateEventEnvelopeData(artifactEventData, contextProvider.getSubjectForArtifactData(artifactData),
                contextProvider, eventType);
        return dispatchUnifiedEvent(event);
    }

    /**
     * The artifact data here holds only path, repository key and repository type, since it is
     * built from a bare RepoPath.
     */
    @Override
    public DispatcherResponse sendReplicationEvent(SupportedUnifiedEvents eventType, RepoPath repoPath, ReplicationTargetInfo targetInfo) {
        // Build the common artifact data
        ArtifactData artifactData = ArtifactDataBuilder.buildDataForReplicationInfo(repoPath, contextProvider);
        // Build the event specific data
        ArtifactEventData artifactEventData = ArtifactEventDataBuilder.buildForReplicationEvent(artifactData, targetInfo,
                contextProvider.getUserContext());
        // Populate the event envelope
        EventEnvelope<ArtifactEventData> event = EventEnvelopeBuilder.populateEventEnvelopeData(artifactEventData, contextProvider.getSubjectForArtifactData(artifactData),
                contextProvider, eventType);
        return dispatchUnifiedEvent(event);
    }

    /**
     * The subject is supplied by the caller rather than derived through the context provider.
     */
    @Override
    public DispatcherResponse sendRepoConfigEvent(SupportedUnifiedEvents eventType, RepoConfigEventData eventData, String subject) {
        // Populate the event envelope
        EventEnvelope<RepoConfigEventData> event = repoConfigEventEnvelopeMapper.toRepoConfigEventEnvelopeV1(eventType, eventData, subject);
        return dispatchUnifiedEvent(event);
    }

    /**
     * Shared by every send method, so the veto rule below applies to all event kinds alike.
     */
    private <T> DispatcherResponse dispatchUnifiedEvent(EventEnvelope<T> event) {
        // Send the event to all the dispatchers
        List<DispatcherResponse> responses = eventDispatcherHandler.dispatchEvent(event);
        // Consolidated the responses and construct the final response
        DispatcherResponse response = DispatcherResponseMapper.toConsolidatedDispatcherResponse(responses);
        log.debug("Consolidated dispatcher response for event: {} from the dispatchers: {}", event.type(), response);
        // A response that does not allow proceeding becomes an HTTP 409 Conflict error carrying
        // the consolidated message, which stops the caller's operation.
        if (!response.shouldProceed()) {
            throw new UnifiedEventException(CONFLICT.value(), false, response.message());
        }
        // The consolidated response is returned, not the individual dispatcher responses.
        return response;
    }

}
