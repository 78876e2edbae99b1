/*
 * Declares the contract for working with a federation service through an
 * ArtifactoryFederationClient: setting up, connecting and reconnecting the client, tracking a
 * migration status, validating remote members and the local server, propagating repository and
 * artifact events, reporting state and connection data, handling failing and pending binary tasks,
 * and tenant import. Most methods declare the checked ArtifactoryFederationServiceException, so
 * callers must handle it. Three default methods give fallbacks for implementations that do not
 * override them. The interface itself enforces no order of calls.
 */
package org.talleto.repo;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import lombok.NonNull;

import org.talleto.event.queue.QueueEvent;
import org.talleto.federated.exception.RequestTunnelingException;
import org.talleto.federated.model.CrossMemberRequest;
import org.talleto.federated.model.CrossMemberResponse;
import org.talleto.model.FederatedRepoConfig;
import org.talleto.repo.federated.FederatedMember;
import org.talleto.repo.reponse.RecoveryRtfsResponse;
import org.talleto.spring.ReloadableBean;
import org.jfrog.rtfs.ArtifactoryFederationClient;
import org.jfrog.rtfs.dto.tasks.BinaryTask;
import org.jfrog.rtfs.dto.tenant.snapshot.TenantFederatedConfigSnapshot;
import org.jfrog.rtfs.module.member.MemberRemovalResponse;
import org.jfrog.rtfs.module.tenant_move.ImportRequest;
import org.jfrog.rtfs.module.tenant_move.ImportResponse;
import org.jfrog.rtfs.module.tenant_move.ImportStatusResponse;
import org.jfrog.storage.binstore.providers.base.PersistedRemoteTask;

public interface FederationClientService extends ReloadableBean {
    void initArtifactoryFederationClient() throws ArtifactoryFederationServiceException;

    void connectClient();

    ArtifactoryFederationClient getFederationClient();

    /**
     * The default returns null, so callers must cope with a missing status when an implementation
     * does not override this.
     */
    default FederationMigrationStatus getFederationClientStatus() {
        return null;
    }

    FederationMigrationStatus updateMigrationStatus(FederationMigrationStatus status, boolean notify) throws ArtifactoryFederationServiceException;

    void actOnFederationStatusChange(boolean newFederationStatus, boolean propagate) throws ArtifactoryFederationServiceException;

    ValidateProcessRtfsResponse validateRemoteMember(String url, String password, String userName, String headerName) throws ArtifactoryFederationServiceException;

    /**
     * The default returns List.of(), an immutable empty list, so callers must not add to the
     * result.
     */
    default List<String> propagateRepoEvent(FederatedRepoConfig newConfig, ActionStatus action, String projectKey) throws ArtifactoryFederationServiceException {
        return List.of();
    }

    /**
     * The limit arrives as a String, so any parsing or range check is left to the implementation.
     */
    FullSyncRtfsResponse runFullSync(String repoKey, String limit, boolean includeArtifacts) throws ArtifactoryFederationServiceException;

    boolean shareMasterToken(String remoteUrl, String token) throws ArtifactoryFederationServiceException;

    void changeFederatedUrl(String oldValue, String newValue) throws ArtifactoryFederationServiceException;

    StateListRtfsResponse getStateList(List<String> status) throws ArtifactoryFederationServiceException;

    StateSummaryRtfsResponse getStateSummary() throws ArtifactoryFederationServiceException;

    ConnectionStatesRtfsResponse getConnectionStates(String memberUrl) throws ArtifactoryFederationServiceException;

    RepoBinariesStateRtfsResponse getRepoBinariesState(String memberUrl, String token) throws ArtifactoryFederationServiceException;

    /**
     * blacklistTimeout is a boxed Long, so callers may pass null.
     */
    ValidateProcessRtfsResponse validateLocalServer(String federationBaseUrl, String artifactoryUrl, String token, boolean requireMemberConnection, Long blacklistTimeout)
            throws ArtifactoryFederationServiceException;

    /**
     * The event's ActionStatus travels in the parameter called name, together with the federated
     * member list and a long timestamp.
     */
    void propagateLocalRepoEvent(String repoKey, String newUrl, String originKey, ActionStatus name, boolean authEnabled, List<FederatedMember> federationMembersList,
                                 long timestamp) throws ArtifactoryFederationServiceException;

    Map<String, String> heartbeatLegacy(String localhostUrl, List<HeartbeatLegacyRequest> repos) throws ArtifactoryFederationServiceException;

    void replaceUrlOnFederationService(String oldUrl, String s) throws ArtifactoryFederationServiceException;

    /**
     * Unlike most methods here, this declares no checked exception, so a failure must come back
     * inside the RecoveryRtfsResponse or as an unchecked exception; the same holds for
     * updateFederationPriority and propagateArtifactEvents.
     */
    RecoveryRtfsResponse runRecovery(String repoKey);

    boolean isRepoReady(String federatedRepoKey) throws ArtifactoryFederationServiceException;

    String runGetFileListTaskPath(String targetMemberUrl) throws ArtifactoryFederationServiceException;

    boolean hasMigrationStateReached(FederationMigrationStatus minimumStatus);

    /**
     * The default is false, so an implementation that does not override this reports that events
     * are not to be processed to RTFS.
     */
    default boolean shouldProcessEventsToRTFS() {
        return false;
    }

    boolean isRtfsClientConnected();

    void reconnectFederationClient() throws ArtifactoryFederationServiceException;

    /**
     * Failures surface as RequestTunnelingException rather than the service exception used by the
     * other calls.
     */
    CrossMemberResponse tunnelRequest(CrossMemberRequest crossMemberRequest) throws RequestTunnelingException;

    FederationPriorityUpdateRtfsResponse updateFederationPriority(String repoKey, RepoPriority repoPriority);

    void propagateArtifactEvents(List<? extends QueueEvent> events);

    void updateQueueStatus(String repoKey) throws ArtifactoryFederationServiceException;

    void updatePropagateCreatedTimeProperty(boolean value) throws ArtifactoryFederationServiceException;

    void insertBinariesTask(List<BinaryTask> binaryTask) throws ArtifactoryFederationServiceException;

    boolean federationNodeExistsInTopology();

    Collection<PersistedRemoteTaskInfo> getFailingTasks(@NonNull String repoKey, Integer offset, Integer limit) throws ArtifactoryFederationServiceException;

    int deleteFailingTasks(@NonNull String repoKey, String fromSha1) throws ArtifactoryFederationServiceException;

    int replayFailingTasks(@NonNull String repoKey, String fromSha1) throws ArtifactoryFederationServiceException;

    List<PersistedRemoteTask> getBinaryTasks() throws ArtifactoryFederationServiceException;

    int deleteBinaryTasks(List<Long> taskIds) throws ArtifactoryFederationServiceException;

    Set<String> getDisabledBySystemRepos();

    MemberRemovalResponse forceRemoveMember(@NonNull String memberUrl) throws ArtifactoryFederationServiceException;

    TenantFederatedConfigSnapshot getFederatedConfigSnapshot() throws ArtifactoryFederationServiceException;

    ImportResponse tenantMoveImportToNewRegion(ImportRequest importRequest) throws ArtifactoryFederationServiceException;

    ImportStatusResponse getImportStatus() throws ArtifactoryFederationServiceException;
}
