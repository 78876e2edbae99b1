package org.talleto.unifiedevent.dispatchers.outbound.consumerclient;

import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;

/**
 * Interface for consumer client outbound dispatcher.
 */
public interface ClientOutboundDispatcher {
    /**
     * Send the unified event to the consumer
     *
     * @param unifiedEvent the unified event to send
     * @return the dispatcher response
     *
     * @param <T> the type of data
     */
    <T> DispatcherResponse sendEvent(EventEnvelope<T> unifiedEvent);
}
