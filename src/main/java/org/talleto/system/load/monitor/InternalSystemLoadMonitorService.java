package org.talleto.system.load.monitor;

import org.talleto.system.load.listener.SystemLoadEventListener;

public interface InternalSystemLoadMonitorService extends SystemLoadMonitorService {

    /**
     * Register a listener for system load events.
     *
     * @param listener The listener to register.
     */
    void registerListener(SystemLoadEventListener listener);
}
