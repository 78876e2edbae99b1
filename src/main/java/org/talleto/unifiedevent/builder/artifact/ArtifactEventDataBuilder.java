package org.talleto.unifiedevent.builder.artifact;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.talleto.addon.replication.ReplicationTargetInfo;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.sapi.interceptor.context.DeleteContext;
import org.talleto.unifiedevent.model.UserContextData;
import org.talleto.unifiedevent.model.artifact.ArtifactData;
import org.talleto.unifiedevent.model.artifact.ArtifactEventData;

/**
 * Util class for building event specific data for all the supported events. Based on the type of
 * {@link org.talleto.request.Request}, the {@link ArtifactData} along with some additional details are populated.
 */
@UtilityClass
public class ArtifactEventDataBuilder {

    /**
     * Building the {@link ArtifactEventData} object for a {@link ArtifactoryRequest} object
     *
     * @param artifactData     {@link ArtifactData} holding the artifact metadata and properties
     * @param request          {@link ArtifactoryRequest}, which contains the artifact data and metadata
     * @param actualRepoPath   the current {@link RepoPath} of the artifact
     * @param userContext      User details for the event (set in the context of the entire request)
     * @return instance of {@link ArtifactEventData}
     */
    public ArtifactEventData buildForArtifactEvent(ArtifactData artifactData, ArtifactoryRequest request, RepoPath actualRepoPath, UserContextData userContext) {
        return ArtifactEventData.builder()
                .artifact(artifactData)
                .context(userContext)
                .request(request)
                .actualRepoPath(actualRepoPath)
                .build();
    }

    public ArtifactEventData buildForStorageEvent(ArtifactData artifactData, DeleteContext deletionContext, UserContextData userContext, RepoPath targetRepoPath) {
        return ArtifactEventData.builder()
                .artifact(artifactData)
                .context(userContext)
                .deletionContext(deletionContext)
                .targetRepoPath(targetRepoPath)
                .build();
    }

    /**
     * Building the {@link ArtifactEventData} object for a property event.
     */
    public ArtifactEventData buildForPropertyEvent(ArtifactData artifactData, String propertyName, List<String> propertyValues, UserContextData userContext) {
        return ArtifactEventData.builder()
                .artifact(artifactData)
                .propertyName(propertyName)
                .propertyValues(propertyValues)
                .context(userContext)
                .build();
    }

    public ArtifactEventData buildForReplicationEvent(ArtifactData artifactData, ReplicationTargetInfo targetInfo, UserContextData userContext) {
        return ArtifactEventData.builder()
                .artifact(artifactData)
                .targetInfo(targetInfo)
                .context(userContext)
                .build();
    }
}
