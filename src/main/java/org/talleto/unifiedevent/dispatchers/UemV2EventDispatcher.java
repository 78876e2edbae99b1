/*
 * Publishes events as UEM v2 requests, grouped by entity type. When the context is created, the
 * synchronous publisher creates one topic per entity type with its configured partition count.
 * Dispatch never creates topics. Dispatch maps the event type to an entity type, requires a
 * dataSchema, and hands a request to the async publisher. Every path, including dropped events and
 * failures, returns shouldProceed=true.
 */
package org.talleto.unifiedevent.dispatchers;

import java.util.Map;
import java.util.concurrent.RejectedExecutionException;

import lombok.extern.slf4j.Slf4j;

import org.talleto.common.ConstantValues;
import org.talleto.jfbus.UemV2AsyncPublisher;
import org.talleto.jfbus.UemV2PublishRequest;
import org.talleto.jfbus.UemV2Publisher;
import org.talleto.spring.ContextCreationListener;
import org.talleto.unifiedevent.config.JfbusTopicConfig;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class UemV2EventDispatcher implements EventDispatcher, ContextCreationListener {

    private final UemV2Publisher uemV2Publisher;
    private final UemV2AsyncPublisher uemV2AsyncPublisher;

    public UemV2EventDispatcher(UemV2Publisher uemV2Publisher, UemV2AsyncPublisher uemV2AsyncPublisher) {
        this.uemV2Publisher = uemV2Publisher;
        this.uemV2AsyncPublisher = uemV2AsyncPublisher;
    }

    @Override
    public void onContextCreated() {
        // Each entity type is tried on its own, and failures are logged with their stack trace.
        // This class does not retry a failed topic later.
        for (Map.Entry<String, Integer> entity : JfbusTopicConfig.entityTypePartitions().entrySet()) {
            try {
                uemV2Publisher.createTopic(entity.getKey(), entity.getValue());
            } catch (Exception e) {
                log.error("Failed to create UEM v2 topic for entity type '{}'", entity.getKey(), e);
            }
        }
    }

    @Override
    public <T> DispatcherResponse dispatchEvent(EventEnvelope<T> eventEnvelope) {
        DispatcherResponse dispatcherResponse = DispatcherResponse.builder().shouldProceed(true).build();

        try {
            // A null result means the event type is not part of UEM v2, so it is skipped with only
            // a debug log.
            String entityType = JfbusTopicConfig.getEntityType(eventEnvelope.type());
            if (entityType == null) {
                log.debug("No UEM v2 entity type configured for event type: {}", eventEnvelope.type());
                return dispatcherResponse;
            }

            String dataSchema = eventEnvelope.dataSchema();
            // An event without a dataSchema is dropped with a warning, before any request is
            // built.
            if (dataSchema == null) {
                log.warn("UEM v2 event dropped: missing dataSchema for event type {}", eventEnvelope.type());
                return dispatcherResponse;
            }

            // Only data, source, type, subject, dataSchema, entityType and id are carried over.
            // The envelope's specversion, time and datacontenttype are not part of the request.
            uemV2AsyncPublisher.publish(UemV2PublishRequest.builder()
                    .data(eventEnvelope.data())
                    .source(eventEnvelope.source())
                    .type(eventEnvelope.type().getType())
                    .subject(eventEnvelope.subject())
                    .dataSchema(dataSchema)
                    .entityType(entityType)
                    .id(eventEnvelope.id())
                    .build());
        } catch (RejectedExecutionException e) {
            // Caught before the general handler so that a rejected hand-off is logged at error
            // level. The event is lost, and it is not retried.
            log.error(
                    "UEM v2 async executor saturated, event dropped for type {}", eventEnvelope.type(), e);
        } catch (Exception e) {
            log.warn(
                    "Failure publishing UEM v2 event type={} subject={} id={}",
                    eventEnvelope.type(),
                    eventEnvelope.subject(),
                    eventEnvelope.id(),
                    e);
        }

        return dispatcherResponse;
    }

    @Override
    public boolean isEnabled() {
        // Uses its own flag, not asyncEventDispatcherEnabled, so v2 publishing can be switched
        // independently of the v1 JFBus dispatchers.
        return ConstantValues.uemV2PublisherEnabled.getBoolean();
    }

    @Override
    public boolean isSync() {
        return false;
    }
}
