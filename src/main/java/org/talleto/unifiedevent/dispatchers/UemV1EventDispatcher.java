/*
 * Publishes events of the generic async types to JFBus, with one topic configured per event type.
 * When the context is created it tries to create every generic topic. On each dispatch it makes
 * sure the topic exists again, serializes the envelope and publishes it with the top-level
 * headers, without the payload size check used for repo CUD events. It always returns
 * shouldProceed=true and is enabled by the async dispatcher flag alone.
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
public class UemV1EventDispatcher implements EventDispatcher, ContextCreationListener {

    private final JfbusAsyncEventSupport jfbusAsyncEventSupport;

    @Override
    public void onContextCreated() {
        // Failures are logged per topic and the loop goes on. Only successful creations are
        // cached, so a dispatch tries a failed topic again.
        for (JfbusTopicConfig config : JfbusTopicConfig.genericAsyncTopicConfigs()) {
            try {
                jfbusAsyncEventSupport.ensureTopicCreated(config);
                log.debug(
                        "Created JFBus topic '{}' for event '{}'", config.getTopicId(), config.getEvent());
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
        // Returned on every path, so publishing problems never block the operation that raised the
        // event.
        DispatcherResponse dispatcherResponse = DispatcherResponse.builder().shouldProceed(true).build();

        try {
            // The lookup sits inside the try block, so an exception from it is also only logged. A
            // null result means the type has no generic topic, and the event is ignored.
            JfbusTopicConfig topicConfig = JfbusTopicConfig.getGenericAsyncTopic(eventEnvelope.type());
            if (topicConfig == null) {
                return dispatcherResponse;
            }

            jfbusAsyncEventSupport.ensureTopicCreated(topicConfig);
            byte[] payload = jfbusAsyncEventSupport.serialize(eventEnvelope);
            // Any payload size is sent as it is, and any limit is left to the send itself.
            jfbusAsyncEventSupport.publish(eventEnvelope, topicConfig, payload);
        } catch (Exception e) {
            log.warn("Failure in sending Jfbus event: {}", eventEnvelope, e);
        }

        return dispatcherResponse;
    }

    @Override
    public boolean isEnabled() {
        return ConstantValues.asyncEventDispatcherEnabled.getBoolean();
    }

    @Override
    public boolean isSync() {
        return false;
    }
}
