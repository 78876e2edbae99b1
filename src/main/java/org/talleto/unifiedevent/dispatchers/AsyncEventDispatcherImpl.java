/*
 * Publishes event envelopes to JFBus topics without letting failures reach the caller. Once the
 * application context exists, onContextCreated creates one topic per JfbusTopicConfig entry.
 * dispatchEvent then looks up the topic for an envelope's type, serializes the envelope to bytes,
 * copies its CloudEvents-style attributes into string headers, and sends it with the subject.
 * Whether it runs is read from a ConstantValues flag, and it reports itself as asynchronous.
 */
package org.talleto.unifiedevent.dispatchers;

import java.util.HashMap;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.talleto.common.ConstantValues;
import org.talleto.jfbus.JfbusEventingService;
import org.talleto.spring.ContextCreationListener;
import org.talleto.unifiedevent.config.JfbusTopicConfig;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.serializer.SerializationService;
import org.jfrog.eventing.facade.TopicId;

@Slf4j
public class AsyncEventDispatcherImpl implements EventDispatcher, ContextCreationListener {

    private final SerializationService serializationService;
    private final JfbusEventingService jfbusEventingService;

    public AsyncEventDispatcherImpl(SerializationService serializationService,
                                    JfbusEventingService jfbusEventingService) {
        this.serializationService = serializationService;
        this.jfbusEventingService = jfbusEventingService;
    }

    @Override
    public void onContextCreated() {
        for (JfbusTopicConfig config : JfbusTopicConfig.values()) {
            // Each topic gets its own try block, so one failed creation is logged and the
            // remaining topics are still attempted.
            try {
                jfbusEventingService.createTopic(config.getTopicId(), config.getPartitionCount(), true);
                log.debug("Created JFBus topic '{}' for event '{}'", config.getTopicId(), config.getEvent());
            } catch (Exception e) {
                log.error("Failed to create JFBus topic '{}' for event '{}': {}",
                        config.getTopicId(), config.getEvent(), e.getMessage());
            }
        }
    }

    @Override
    public <T> DispatcherResponse dispatchEvent(EventEnvelope<T> eventEnvelope) {
        // The response always allows proceeding: neither a missing topic nor a send failure blocks
        // the caller's operation.
        DispatcherResponse response = DispatcherResponse.builder().shouldProceed(true).build();
        try {
            TopicId topicId = JfbusTopicConfig.getTopicId(eventEnvelope.type());
            // An event type with no configured topic is skipped with a warning rather than treated
            // as an error.
            if (topicId == null) {
                log.warn("No JFBus topic configured for event type: {}", eventEnvelope.type());
                return response;
            }

            byte[] payload = serializationService.toBytes(eventEnvelope);
            Map<String, String> allHeaders = getTopLevelHeaders(eventEnvelope);
            jfbusEventingService.sendEvent(topicId, eventEnvelope.subject(), payload, allHeaders);
        } catch (Exception e) {
            log.warn("Failure in sending Jfbus event: {}", eventEnvelope, e);
        }
        return response;
    }

    @Override
    public boolean isEnabled() {
        return ConstantValues.asyncEventDispatcherEnabled.getBoolean();
    }

    @Override
    public boolean isSync() {
        return false;
    }

    /**
     * Builds a fresh map of eight header entries per call; a null attribute becomes a null value,
     * since HashMap accepts nulls.
     */
    protected <T> Map<String, String> getTopLevelHeaders(EventEnvelope<T> eventEnvelope) {
        Map<String, String> headers = new HashMap<>();
        headers.put("specversion", eventEnvelope.specVersion());
        headers.put("id", eventEnvelope.id());
        headers.put("type", eventEnvelope.type().getType());
        headers.put("source", eventEnvelope.source());
        headers.put("time", eventEnvelope.time());
        headers.put("subject", eventEnvelope.subject());
        headers.put("datacontenttype", eventEnvelope.dataContentType());
        headers.put("dataschema", eventEnvelope.dataSchema());
        return headers;
    }
}
