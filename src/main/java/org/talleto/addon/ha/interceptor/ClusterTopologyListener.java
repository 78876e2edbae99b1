package org.talleto.addon.ha.interceptor;

import java.util.List;

import org.talleto.common.interceptor.Interceptor;
import org.talleto.storage.db.servers.model.ArtifactoryServer;

/**
 * Interceptor that is invoked when the cluster topology has changed.
 */
public interface ClusterTopologyListener extends Interceptor {
    void clusterTopologyChanged(List<ArtifactoryServer> topology);
}
