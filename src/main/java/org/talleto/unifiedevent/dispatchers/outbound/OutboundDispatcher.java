package org.talleto.unifiedevent.dispatchers.outbound;

import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.registry.Consumer;

/**
 * Interface for outbound dispatchers
 */
public interface OutboundDispatcher {
    /**
     * Dispatch the unified event to the consumer
     *
     * @param consumer the consumer to dispatch the event to
     * @param unifiedEvent the unified event to dispatch
     * @return the dispatcher response
     *
     * @param <T> the type of data
     */
    <T> DispatcherResponse dispatchEvent(Consumer consumer, EventEnvelope<T> unifiedEvent);
}
