/*
 * Exposes the current SystemLoadState through a single query method.
 */
package org.talleto.system.load.monitor;

import org.talleto.system.load.event.SystemLoadState;

public interface SystemLoadProvider {

    SystemLoadState getSystemLoadState();
}
