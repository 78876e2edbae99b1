package org.talleto.system.load.monitor;

/**
 * Interface to detect Artifactory system load and handle it per state.
 */
public interface SystemLoadMonitorService {
    /**
     * Monitors the system load and handles it per state.
     */
    void monitorSystemLoad();
}
