/*
 * Creates JFBus topics and publishes serialized event envelopes to them, adding headers named
 * after CloudEvents attributes. Dispatchers call ensureTopicCreated, then serialize, then publish
 * with the bytes that serialize returned. The provisionedTopics map is shared by all callers and
 * threads, so each topic id is created at most once per instance.
 */
package org.talleto.unifiedevent.dispatchers;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.RequiredArgsConstructor;

import org.talleto.jfbus.JfbusEventingService;
import org.talleto.unifiedevent.config.JfbusTopicConfig;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.serializer.SerializationService;
import org.jfrog.eventing.facade.TopicId;
import org.springframework.stereotype.Component;

@Component
@RequiredArgsConstructor
public class JfbusAsyncEventSupport {

    private final SerializationService serializationService;
    private final JfbusEventingService jfbusEventingService;
    /**
     * Works as a concurrent set: it holds only topic ids whose createTopic call returned normally,
     * and every value is TRUE.
     */
    private final Map<TopicId, Boolean> provisionedTopics = new ConcurrentHashMap<>();

    public void ensureTopicCreated(JfbusTopicConfig config) {
        // computeIfAbsent runs createTopic at most once per topic id, even under concurrent calls.
        // If createTopic throws, no entry is stored, the exception reaches the caller, and the
        // next call tries again.
        provisionedTopics.computeIfAbsent(config.getTopicId(), topicId -> {
            jfbusEventingService.createTopic(topicId, config.getPartitionCount(), true);
            return Boolean.TRUE;
        });
    }

    public <T> byte[] serialize(EventEnvelope<T> eventEnvelope) {
        return serializationService.toBytes(eventEnvelope);
    }

    public <T> void publish(EventEnvelope<T> eventEnvelope, JfbusTopicConfig topicConfig, byte[] payload)
            throws Exception {
        Map<String, String> headers = buildTopLevelHeaders(eventEnvelope);
        jfbusEventingService.sendEvent(topicConfig.getTopicId(), eventEnvelope.subject(), payload, headers);
    }

    /**
     * Every value is copied straight from the envelope into a HashMap, which accepts nulls, so a
     * missing attribute such as dataSchema becomes a key with a null value rather than an absent
     * key.
     */
    public <T> Map<String, String> buildTopLevelHeaders(EventEnvelope<T> eventEnvelope) {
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
