package org.talleto.repo;

import org.talleto.descriptor.config.CentralConfigDescriptor;
import org.talleto.descriptor.replication.RemoteReplicationDescriptor;
import org.talleto.descriptor.replication.ReplicationBaseDescriptor;
import org.talleto.model.RepoConfig;

public final class RepoReplicationUtil {

    private RepoReplicationUtil() {
    }

    /**
     * Replication of REMOTE repo considered enabled only if they have remote replication enabled.
     * Replication of LOCAL and FEDERATED repo considered enabled only if they have at least one
     * local replication enabled.
     */
    public static boolean hasEnabledReplication(RepoConfig repoConfig, CentralConfigDescriptor centralConfigDescriptor) {
        if (repoConfig == null || centralConfigDescriptor == null) {
            return false;
        }
        RepoDetailsType repoDetailsType = repoConfig.getRepoType();
        if (repoDetailsType == RepoDetailsType.LOCAL || repoDetailsType == RepoDetailsType.FEDERATED) {
            return centralConfigDescriptor.getMultiLocalReplications(repoConfig.getKey()).stream()
                    .anyMatch(ReplicationBaseDescriptor::isEnabled);
        }
        if (repoDetailsType == RepoDetailsType.REMOTE) {
            RemoteReplicationDescriptor remoteReplication = centralConfigDescriptor.getRemoteReplication(repoConfig.getKey());
            return remoteReplication != null && remoteReplication.isEnabled();
        }
        return false;
    }
}
