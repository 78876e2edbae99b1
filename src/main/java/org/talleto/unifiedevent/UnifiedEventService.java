/*
 * Contract for emitting unified events about artifacts, remote artifact resources, storage items,
 * properties, replication and repository configuration changes. Each method takes the event type
 * plus the data describing the change, and returns a DispatcherResponse.
 */
package org.talleto.unifiedevent;

import jakarta.validation.constraints.NotNull;

import java.util.List;

import org.talleto.addon.replication.ReplicationTargetInfo;
import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.sapi.fs.VfsItem;
import org.talleto.sapi.interceptor.context.DeleteContext;
import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;

public interface UnifiedEventService {

    DispatcherResponse sendArtifactEvent(@NotNull SupportedUnifiedEvents eventType, @NotNull ArtifactoryRequest request,
            RepoPath repoPath);

    DispatcherResponse sendRemoteArtifactEvent(@NotNull SupportedUnifiedEvents eventType,
            ArtifactResourceContext resourceContext);

    DispatcherResponse sendStorageEvent(@NotNull SupportedUnifiedEvents eventType,
            @NotNull VfsItem<? extends ItemInfo> item, DeleteContext deleteContext, RepoPath trashPath);

    DispatcherResponse sendPropertyEvent(@NotNull SupportedUnifiedEvents eventType,
            @NotNull VfsItem<? extends ItemInfo> item,
            @NotNull String propertyName, List<String> values);

    DispatcherResponse sendReplicationEvent(@NotNull SupportedUnifiedEvents eventType,
            @NotNull RepoPath repoPath, @NotNull ReplicationTargetInfo replicationTargetInfo);

    DispatcherResponse sendRepoConfigEvent(@NotNull SupportedUnifiedEvents eventType, RepoConfigEventData eventData,
            String repoKey);
}
