/*
 * Describes a load event as a system load state plus creation time.
 */
package org.talleto.system.load.event;

public interface SystemLoadEvent {

    SystemLoadState systemLoadState();

    long creationTime();
}
