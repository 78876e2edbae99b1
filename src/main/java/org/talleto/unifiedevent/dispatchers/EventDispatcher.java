package org.talleto.unifiedevent.dispatchers;

import jakarta.validation.constraints.NotNull;

import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;

/**
 * Interface for dispatchers.
 */
public interface EventDispatcher {

    /**
     * Process CloudEvent, to determine if it needs to be dispatched.
     *
     * @param unifiedEvent The CloudEvent to process.
     * @param <T>          The type of the CloudEvent data.
     * @return A {@link DispatcherResponse} to indicate if execution should continue.
     */
    <T> DispatcherResponse dispatchEvent(@NotNull EventEnvelope<T> unifiedEvent);

    /**
     * Determine if this dispatcher is enabled.
     *
     * @return True if the dispatcher is enabled, false otherwise.
     */
    boolean isEnabled();

    /**
     * Determine if this dispatcher is a synchronous dispatcher.
     *
     * @return True if the dispatcher is synchronous, false otherwise.
     */
    boolean isSync();
}
