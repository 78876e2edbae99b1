package org.talleto.storage.db.servers.service;

import org.talleto.spring.ReloadableBean;

public interface ArtifactoryHeartbeatService extends ReloadableBean {

    /**
     * Updates the heartbeat of the current server.
     */
    void updateHeartbeat();

    /**
     * Activates a license if needed.
     */
    void activateLicenseIfNeeded();
}
