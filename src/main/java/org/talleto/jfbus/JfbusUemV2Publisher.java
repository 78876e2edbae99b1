/*
 * Turns one UemV2PublishRequest into one JFBus message on topic artifactory / uem_v2_<entityType>.
 * The request's event headers are overlaid with fixed attributes. Those attributes become the JSON
 * envelope's top-level fields beside data, and they are also merged over the transport headers to
 * form the message headers. The partition key is the override if set, else the subject. Sending
 * blocks, and any failure to serialize or send is only logged, so callers never see it.
 */
package org.talleto.jfbus;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import lombok.extern.slf4j.Slf4j;

import org.jfrog.eventing.facade.TopicId;
import org.springframework.stereotype.Component;

/**
 * Publishes UEM v2 events to JFBus: one topic per entity type, the event as a JSON envelope, its attributes
 * as headers.
 */
@Slf4j
@Component
public class JfbusUemV2Publisher implements UemV2Publisher {

    static final String TOPIC_NAMESPACE = "artifactory";
    static final String TOPIC_PREFIX = "uem_v2_";
    private static final String SPEC_VERSION = "1.0";
    private static final String CONTENT_TYPE = "application/json";

    private final JfbusEventingService jfbusEventingService;
    private final ObjectMapper objectMapper = new ObjectMapper();

    public JfbusUemV2Publisher(JfbusEventingService jfbusEventingService) {
        this.jfbusEventingService = jfbusEventingService;
    }

    public static TopicId topicId(String entityType) {
        return new TopicId(TOPIC_NAMESPACE, TOPIC_PREFIX + entityType);
    }

    @Override
    public void createTopic(String entityType, int partitionCount) {
        jfbusEventingService.createTopic(topicId(entityType), partitionCount, true);
    }

    @Override
    public void publish(UemV2PublishRequest request) {
        // LinkedHashMap keeps the header order; a fixed attribute replaces a request header of the
        // same name.
        Map<String, String> attributes = new LinkedHashMap<>(request.eventHeaders());
        attributes.put(JfbusConstants.HEADER_SPEC_VERSION, SPEC_VERSION);
        // A request without an id gets a random UUID, and the log line names it.
        attributes.put(JfbusConstants.HEADER_ID, request.id() != null ? request.id() : UUID.randomUUID().toString());
        attributes.put(JfbusConstants.HEADER_TYPE, request.type());
        attributes.put(JfbusConstants.HEADER_SOURCE, request.source());
        // Stamped at publish time, not taken from the request.
        attributes.put(JfbusConstants.HEADER_TIME, Instant.now().toString());
        attributes.put(JfbusConstants.HEADER_SUBJECT, request.subject());
        attributes.put(JfbusConstants.HEADER_CONTENT_TYPE, CONTENT_TYPE);
        attributes.put(JfbusConstants.HEADER_DATA_SCHEMA, request.dataSchema());
        // The envelope is a copy, so adding data does not put the payload into the headers.
        Map<String, Object> envelope = new LinkedHashMap<>(attributes);
        envelope.put("data", request.data());
        Map<String, String> headers = new HashMap<>(request.transportHeaders());
        // putAll lets the attributes win over transport headers with the same name.
        headers.putAll(attributes);

        String key = request.partitionKeyOverride() != null ? request.partitionKeyOverride() : request.subject();
        try {
            byte[] payload = objectMapper.writeValueAsString(envelope).getBytes(StandardCharsets.UTF_8);
            jfbusEventingService.sendEventBlocking(topicId(request.entityType()), key, payload, headers);
        } catch (Exception e) {
            log.warn("UEM v2 event {} of type {} was not published: {}",
                    attributes.get(JfbusConstants.HEADER_ID), request.type(), e.getMessage());
        }
    }
}
