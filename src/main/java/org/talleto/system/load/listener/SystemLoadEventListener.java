/*
 * Callback interface notified with SystemLoadEvent instances through one method.
 */
package org.talleto.system.load.listener;

import org.talleto.system.load.event.SystemLoadEvent;

public interface SystemLoadEventListener {

    void onSystemLoadEvent(SystemLoadEvent event);
}
