/*
 * Hands an event to the workers addon and reports whether processing should go on. The response
 * builder starts with shouldProceed true and is passed into the addon's run call, so workers can
 * fill it in. A WorkerStopException switches it to false, while any other failure is logged and
 * still lets processing continue, carrying the error message.
 */
package org.talleto.unifiedevent.dispatchers.outbound.consumerclient;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.talleto.addon.AddonsManager;
import org.talleto.addon.worker.WorkersAddon;
import org.talleto.exception.WorkerStopException;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.springframework.stereotype.Component;

@Slf4j
@Component("workerClient")
@RequiredArgsConstructor
public class WorkerClientOutboundDispatcherImpl implements ClientOutboundDispatcher {

    protected final AddonsManager addonsManager;

    @Override
    public <T> DispatcherResponse sendEvent(EventEnvelope<T> unifiedEvent) {
        DispatcherResponse.DispatcherResponseBuilder responseBuilder = DispatcherResponse.builder().shouldProceed(true);
        try {
            // The addon is fetched from AddonsManager on every call rather than held in a field.
            WorkersAddon workersAddon = addonsManager.addonByType(WorkersAddon.class);
            log.debug("Dispatching event: '{}' To WorkerClientOutboundDispatcher: '{}'", unifiedEvent, workersAddon);
            // The event type is passed alongside the full envelope, and the builder goes in as
            // well so the worker can set message or proceed fields before build.
            workersAddon.run(unifiedEvent.type(), unifiedEvent, responseBuilder);
            return responseBuilder.build();
        } catch (WorkerStopException e) {
            log.debug("WorkerClientOutboundDispatcher received stop exception for event: {}", unifiedEvent, e);
            // A stop request is the only path that returns shouldProceed false, and its message
            // becomes the response message.
            return responseBuilder.shouldProceed(false).message(e.getMessage()).build();
        }
        catch (Exception e) {
            // Do not stop further processing if an exception is thrown
            log.warn("WorkerClientOutboundDispatcher failed to send event '{}' due to exception: {}", unifiedEvent, e.getMessage(), e);
            return responseBuilder.shouldProceed(true).message(e.getMessage()).build();
        }
    }
}
