/*
 * Publishes repo create/update/delete "after" events to JFBus topics chosen by event type, and
 * never stops the triggering operation. When the context is created it tries to create every repo
 * CUD topic. On each dispatch it finds the topic, makes sure the topic exists, serializes the
 * envelope, drops payloads over the configured byte limit and publishes the rest. Both the async
 * dispatcher flag and the repo CUD flag must be on for it to be enabled.
 */
package org.talleto.unifiedevent.dispatchers;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.talleto.common.ConstantValues;
import org.talleto.spring.ContextCreationListener;
import org.talleto.unifiedevent.config.JfbusTopicConfig;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class RepoCudJfbusEventDispatcher implements EventDispatcher, ContextCreationListener {

    private final JfbusAsyncEventSupport jfbusAsyncEventSupport;

    @Override
    public void onContextCreated() {
        // Each topic is tried on its own, so one failure is logged and the loop goes on. The
        // support class caches only successful creations, so a failed topic is tried again on
        // dispatch.
        for (JfbusTopicConfig config : JfbusTopicConfig.repoCudAfterTopicConfigs()) {
            try {
                jfbusAsyncEventSupport.ensureTopicCreated(config);
                log.debug(
                        "Ensured JFBus topic '{}' with {} partitions for event '{}'",
                        config.getTopicId(),
                        config.getPartitionCount(),
                        config.getEvent());
            } catch (Exception e) {
                log.error(
                        "Failed to create JFBus topic '{}' for event '{}': {}",
                        config.getTopicId(),
                        config.getEvent(),
                        e.getMessage());
            }
        }
    }

    @Override
    public <T> DispatcherResponse dispatchEvent(EventEnvelope<T> eventEnvelope) {
        // Built first and returned on every path, including failures, so this dispatcher always
        // lets the operation proceed.
        DispatcherResponse dispatcherResponse = DispatcherResponse.builder().shouldProceed(true).build();
        JfbusTopicConfig topicConfig = JfbusTopicConfig.getRepoCudAfterTopic(eventEnvelope.type());
        // Event types with no repo CUD topic mapping are ignored without a log entry.
        if (topicConfig == null) {
            return dispatcherResponse;
        }

        try {
            // Covers topics whose creation failed at startup. Once a topic has been created, this
            // call is only a map lookup.
            jfbusAsyncEventSupport.ensureTopicCreated(topicConfig);
            byte[] payload = jfbusAsyncEventSupport.serialize(eventEnvelope);
            // The limit applies to the serialized bytes, so it can only be checked after
            // serialization. An event over the limit is skipped whole, not truncated.
            if (exceedsHardSizeLimit(eventEnvelope, payload)) {
                return dispatcherResponse;
            }
            jfbusAsyncEventSupport.publish(eventEnvelope, topicConfig, payload);
        } catch (Exception e) {
            // Serialization, topic creation and send errors all end here and are only logged, so
            // the event is lost and the response still says to proceed.
            log.warn("Failure in sending repo CUD Jfbus event: {}", eventEnvelope, e);
        }

        return dispatcherResponse;
    }

    @Override
    public boolean isEnabled() {
        return ConstantValues.asyncEventDispatcherEnabled.getBoolean()
                && ConstantValues.repoCudJfbusEventsEnabled.getBoolean();
    }

    @Override
    public boolean isSync() {
        return false;
    }

    private <T> boolean exceedsHardSizeLimit(EventEnvelope<T> eventEnvelope, byte[] payload) {
        int limit = ConstantValues.repoCudJfbusEventsMaxPayloadBytes.getInt();
        // A payload exactly at the limit is still sent. With a limit of 1000, a 1000-byte payload
        // is published and a 1001-byte payload is skipped.
        if (payload.length <= limit) {
            return false;
        }

        log.warn(
                "Skipped oversize repo CUD JFBus event: type={} phase=after eventId={}"
                        + " subject={} payloadSize={} limit={}",
                eventEnvelope.type(),
                eventEnvelope.id(),
                eventEnvelope.subject(),
                payload.length,
                limit);
        return true;
    }
}
