/*
 * Routes an event to an in-process client dispatcher chosen by the consumer's name. Spring fills
 * the map of ClientOutboundDispatcher beans keyed by bean name, so a consumer whose name resolves
 * to "workerClient" reaches the bean registered under that name. The chosen dispatcher's response
 * is returned unchanged.
 */
package org.talleto.unifiedevent.dispatchers.outbound;

import java.util.Map;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.talleto.unifiedevent.dispatchers.outbound.consumerclient.ClientOutboundDispatcher;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.registry.Consumer;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class ClientOutbound implements OutboundDispatcher {

    protected final Map<String, ClientOutboundDispatcher> clientOutboundDispatchers;

    @Override
    public <T> DispatcherResponse dispatchEvent(Consumer consumer,
                                                EventEnvelope<T> unifiedEvent) {
        // The lookup key is consumer.name().getName(); a name with no matching bean yields null
        // here rather than an exception.
        ClientOutboundDispatcher clientOutboundDispatcher = clientOutboundDispatchers.get(consumer.name().getName());
        if (clientOutboundDispatcher == null) {
            log.warn("No ClientOutboundDispatcher found for consumer: {}", consumer.name());
            // Callers get null instead of a DispatcherResponse when no dispatcher matches, so they
            // must handle a null result.
            return null;
        }
        log.debug("Dispatching event to ClientOutboundDispatcher: {}", clientOutboundDispatcher);
        return clientOutboundDispatcher.sendEvent(unifiedEvent);
    }
}
