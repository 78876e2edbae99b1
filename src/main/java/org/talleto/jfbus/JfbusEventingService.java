/*
 * Gives callers one entry point for JFBus topics and events, backed by an optional eventing
 * facade. When no facade bean exists, each operation becomes a no-op. Topic creation does nothing,
 * consuming returns false and sending logs at debug level and returns. The blocking and async send
 * methods both run doProduce. It copies the caller's headers and fills in the generic event
 * headers the caller left out. It then sends a single-message list either through the outbox or
 * directly, as fixed by a flag read once when the class loads.
 */
package org.talleto.jfbus;

import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.async.Async;
import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.security.access.AccessService;
import org.jfrog.common.ExceptionLogUtils;
import org.jfrog.eventing.facade.ConsumeOptions;
import org.jfrog.eventing.facade.EventingFacade;
import org.jfrog.eventing.facade.Message;
import org.jfrog.eventing.facade.MessageBatch;
import org.jfrog.eventing.facade.TopicCreationOptions;
import org.jfrog.eventing.facade.TopicId;
import org.springframework.stereotype.Service;

@Service
@Slf4j
public class JfbusEventingService {

    /**
     * OFF matches the string the configuration's condition compares against.
     */
    public enum JfbusOperationMode {OFF, SHADOW, ACTIVE}

    // if enabled, use outbox mode for sending events to JFBus
    public static final boolean IS_OUTBOX_ENABLED = ConstantValues.jfbusUseOutboxEnabled.getBoolean();

    /**
     * Spring injects an empty Optional when the configuration's condition is false and no facade
     * bean exists.
     */
    private final Optional<EventingFacade> eventingClient;
    private final AccessService accessService;
    private final ArtifactoryHome artifactoryHome;

    public JfbusEventingService(Optional<EventingFacade> eventingClient) {
        this.eventingClient = eventingClient;
        // Both lookups run at construction time, so the application context must already be
        // reachable through ContextHelper.
        accessService = ContextHelper.get().beanForType(AccessService.class);
        artifactoryHome = ContextHelper.get().getArtifactoryHome();
    }

    public void createTopic(@NonNull TopicId topicId, int partitions, boolean skipIfExists) {
        // The options are built even when no facade is present; they are simply unused then.
        TopicCreationOptions options = TopicCreationOptions.builder()
                .skipIfExists(skipIfExists)
                .partitions(partitions)
                .build();
        // eventingClient may be empty when JFBus is not configured; topic creation is skipped then
        eventingClient.ifPresent(eventingFacade -> {
            log.info("Creating JFBus topic '{}' with {} partitions (skipIfExists={})",
                    topicId.getFullyQualifiedName(), partitions, skipIfExists);
            eventingFacade.createTopic(topicId, options);
        });
    }

    public boolean isConfigured() {
        return eventingClient.isPresent();
    }

    /**
     * Returns false without consuming when JFBus is not configured. Otherwise it delegates to the
     * facade and returns true once consume returns, and any exception from it propagates.
     */
    public boolean consumeTopic(TopicId topicId,
                                String subscriptionKey,
                                ConsumeOptions options,
                                Consumer<MessageBatch> batchHandler) throws Exception {
        if (eventingClient.isEmpty()) {
            return false;
        }

        eventingClient.get().consume(topicId, subscriptionKey, options, batchHandler);
        return true;
    }

    /**
     * Runs doProduce on the caller's thread, so send failures are rethrown straight to the caller.
     */
    public void sendEventBlocking(TopicId topicId,
                        String key,
                        byte[] payload,
                        Map<String, String> headers) throws Exception {
        doProduce(topicId, key, payload, headers);
    }

    @Async
    public void sendEvent(TopicId topicId,
                        String key,
                        byte[] payload,
                        Map<String, String> headers) throws Exception {
        doProduce(topicId, key, payload, headers);
    }

    private void doProduce(TopicId topicId, String key, byte[] payload, Map<String, String> headers) throws Exception {
        if (eventingClient.isEmpty()) {
            log.debug("JFBus Eventing client is not configured, skipping sending event to topic {}", topicId);
            return;
        }

        try {
            // Copying keeps the caller's map unchanged when defaults are added. A null headers map
            // fails here and is logged and rethrown like any other send failure.
            Map<String, String> allHeaders = Maps.newHashMap(headers);
            populateGenericHeaders(allHeaders);
            log.trace("JFBus event headers for topic {}: {}", topicId, allHeaders);
            Message message = Message.builder()
                    .key(key)
                    .headers(allHeaders)
                    .payload(payload)
                    .build();
            // IS_OUTBOX_ENABLED is a static final value, so switching between outbox and direct
            // produce takes effect only after the class is reloaded.
            if (IS_OUTBOX_ENABLED) {
                eventingClient.get().produceViaOutbox(List.of(message), topicId);
            } else {
                eventingClient.get().produce(List.of(message), topicId);
            }
            log.trace("Sent JFBus event to topic {} with key {}", topicId, key);
        } catch (Exception e) {
            // The failure is logged with topic and key, then rethrown unchanged so callers still
            // see it.
            ExceptionLogUtils.debugOrError(log, "JFBus Service Failed to send event to topic " + topicId + " key: " + key, e);
            throw e;
        }
    }

    private void populateGenericHeaders(Map<String, String> headers) {
        // putIfAbsent lets caller-supplied values win: if the caller sets "id", no random UUID is
        // generated for it. The time is epoch milliseconds written as a decimal string.
        headers.putIfAbsent(JfbusConstants.HEADER_SPEC_VERSION, "1.0");
        headers.putIfAbsent(JfbusConstants.HEADER_ID, String.valueOf(UUID.randomUUID()));
        headers.putIfAbsent(JfbusConstants.HEADER_SOURCE, buildSourceHeader());
        headers.putIfAbsent(JfbusConstants.HEADER_TIME, String.valueOf(System.currentTimeMillis()));
        headers.putIfAbsent(JfbusConstants.HEADER_CONTENT_TYPE, "application/octet-stream");
    }

    String buildSourceHeader() {
        return "artifactory://" + accessService.getArtifactoryServiceId().getFormattedName() + "@" + artifactoryHome.getServerId();
    }
}
