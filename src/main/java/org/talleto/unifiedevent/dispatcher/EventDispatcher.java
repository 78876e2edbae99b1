/*
 * Contract for sending artifact events that also reports whether dispatch is turned on and whether
 * it runs synchronously.
 */
package org.talleto.unifiedevent.dispatcher;

import jakarta.validation.constraints.NotNull;

import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.artifact.UnifiedArtifactEvent;

public interface EventDispatcher {

    DispatcherResponse dispatchEvent(@NotNull UnifiedArtifactEvent unifiedEvent);

    boolean isEnabled();

    boolean isSync();

}
