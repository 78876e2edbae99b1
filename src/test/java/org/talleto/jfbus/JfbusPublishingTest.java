/*
 * Integration tests that start a full application context on a temporary home and check how
 * unified events reach the message bus: topic choice, message keys, CloudEvents-style headers, the
 * payload size limit, the per-entity UEM v2 topics, topic creation at start, and behaviour with no
 * broker. Settings are artifactory.* system properties set before start and all removed in stop.
 * The broker is either the counting one registered as a bean or none at all, and messages are read
 * back by polling consumeTopic through JfbusEventingService.
 */
package org.talleto.jfbus;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.jfrog.eventing.facade.ConsumeOptions;
import org.jfrog.eventing.facade.EventingFacade;
import org.jfrog.eventing.facade.Message;
import org.jfrog.eventing.facade.TopicCreationOptions;
import org.jfrog.eventing.facade.TopicId;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.TestContexts;
import org.talleto.fs.FileInfo;
import org.talleto.fs.RepoResource;
import org.talleto.repo.RepoPath;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.unifiedevent.UnifiedEventService;
import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REPO_CREATE;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REPO_DELETE;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REPO_UPDATE;

class JfbusPublishingTest {

    /**
     * Topic that receives after-remote-download events, in the artifactory domain.
     */
    static final TopicId REMOTE_DOWNLOAD = new TopicId("artifactory", "org.talleto.afterRemoteDownload");
    /**
     * Topic shared by repository create, update and delete events.
     */
    static final TopicId REPOSITORY = new TopicId("artifactory", "mb_repository");

    /** The broker stand-in, recording the partitions that each topic creation asks for. */
    static class CountingBroker extends EventingFacade {
        /**
         * One entry per topic, each list holding the partition count of every creation call, so a
         * repeated creation would show as a second element.
         */
        final Map<TopicId, List<Integer>> creations = new ConcurrentHashMap<>();

        @Override
        public void createTopic(TopicId topicId, TopicCreationOptions options) {
            creations.computeIfAbsent(topicId, t -> new ArrayList<>()).add(options.getPartitions());
            // Calls the parent so creation still takes its normal course after being recorded.
            super.createTopic(topicId, options);
        }
    }

    @TempDir
    File home;
    /**
     * JUnit creates a new test instance for each test by default, so every test starts with an
     * empty creations map.
     */
    final CountingBroker broker = new CountingBroker();
    ArtifactoryApplicationContext context;

    /**
     * Each flag becomes artifactory.<flag>=true before the context refreshes, so the setting is
     * already in place when beans start.
     */
    ArtifactoryApplicationContext start(boolean withBroker, String... enabled) {
        for (String flag : enabled) {
            System.setProperty("artifactory." + flag, "true");
        }
        context = TestContexts.start(home, c -> {
            if (withBroker) {
                // Registered before the refresh so that beans needing an EventingFacade receive
                // this broker; without it no broker bean exists.
                c.registerBean(EventingFacade.class, () -> broker);
            }
        });
        return context;
    }

    @AfterEach
    void stop() {
        context.close();
        // Removes every artifactory.* property, both the flags from start and any a test set
        // itself, so none leak into the next test.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("artifactory."));
    }

    UnifiedEventService events() {
        return context.getBean(UnifiedEventService.class);
    }

    /**
     * Dispatch can be asynchronous, so this polls up to 500 times, 10 ms apart, until count
     * messages have arrived; with a count of 0 it returns after one poll. A refused consume fails
     * the test at once.
     */
    List<Message> await(TopicId topicId, int count) throws InterruptedException {
        List<Message> messages = new ArrayList<>();
        JfbusEventingService jfbus = context.getBean(JfbusEventingService.class);
        for (int i = 0; i < 500; i++) {
            assertTrue(consume(jfbus, topicId, messages));
            if (messages.size() >= count) {
                break;
            }
            Thread.sleep(10);
        }
        return messages;
    }

    /**
     * Wraps checked exceptions so the call fits inside assertions; returns consumeTopic's result,
     * which the last test expects to be false when no broker is configured.
     */
    static boolean consume(JfbusEventingService jfbus, TopicId topicId, List<Message> into) {
        try {
            return jfbus.consumeTopic(topicId, "test", ConsumeOptions.builder().build(), b -> into.addAll(b.getMessages()));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    void sendRemoteDownload() {
        // The subject becomes repo key plus path, npm-remote/lodash/-/lodash-4.17.21.tgz, which
        // the first test expects as the message key.
        RepoPath path = new RepoPath("npm-remote", "lodash/-/lodash-4.17.21.tgz", false);
        // The last FileInfo argument, s2, is what the payload reports as data.artifact.sha256.
        events().sendRemoteArtifactEvent(AFTER_REMOTE_DOWNLOAD, ArtifactResourceContext.builder()
                .repoResource(new RepoResource(path, new FileInfo(path, 1L, 2L, "admin", "m", "s1", "s2"))).build());
    }

    @Test
    void remoteDownloadLandsOnItsTopicKeyedBySubject() throws Exception {
        // Asynchronous dispatch is on, so the single message is awaited by polling rather than
        // read once.
        start(true, "asyncEventDispatcherEnabled");
        sendRemoteDownload();

        List<Message> messages = await(REMOTE_DOWNLOAD, 1);
        assertEquals(1, messages.size());
        Message message = messages.getFirst();
        assertEquals("npm-remote/lodash/-/lodash-4.17.21.tgz", message.getKey());
        JsonNode payload = new ObjectMapper().readTree(message.getPayload());
        // The key, the payload subject and the subject header all carry the same value.
        assertEquals(message.getKey(), payload.get("subject").asText());
        assertEquals("org.talleto.afterRemoteDownload", payload.get("type").asText());
        assertEquals("s2", payload.at("/data/artifact/sha256").asText());
        Map<String, String> headers = message.getHeaders();
        assertEquals("org.talleto.afterRemoteDownload", headers.get("type"));
        // The id header matches the payload id, tying the headers to the JSON event they describe.
        assertEquals(payload.get("id").asText(), headers.get("id"));
        assertEquals("1.0", headers.get("specversion"));
        assertEquals("application/json", headers.get("datacontenttype"));
        assertEquals(message.getKey(), headers.get("subject"));
        assertTrue(headers.get("source").startsWith("jfrt@"));
        assertTrue(headers.containsKey("time") && headers.containsKey("dataschema"));
    }

    @Test
    void repositoryEventsLandOnTheRepositoryTopicUnderTheSizeLimit() throws Exception {
        // A 2000-byte limit: the update's config alone is 3000 characters, so that event exceeds
        // it while the empty create and delete events fit.
        System.setProperty("artifactory.repoCudJfbusEventsMaxPayloadBytes", "2000");
        start(true, "asyncEventDispatcherEnabled", "repoCudJfbusEventsEnabled");
        events().sendRepoConfigEvent(AFTER_REPO_UPDATE, RepoConfigEventData.builder().config("x".repeat(3000)).build(),
                "too-big");
        events().sendRepoConfigEvent(AFTER_REPO_CREATE, RepoConfigEventData.builder().build(), "libs-local");
        events().sendRepoConfigEvent(AFTER_REPO_DELETE, RepoConfigEventData.builder().build(), "libs-local");

        List<Message> messages = await(REPOSITORY, 2);
        // Waits once more and polls again, so a late over-size update would still be caught.
        Thread.sleep(200);
        messages.addAll(await(REPOSITORY, 0));
        assertEquals(List.of("libs-local", "libs-local"), messages.stream().map(Message::getKey).toList(),
                "the over-size update is skipped");
        // Compared as a set, so the test holds whichever order the two messages arrive in.
        assertEquals(java.util.Set.of("org.talleto.afterRepoCreate", "org.talleto.afterRepoDelete"),
                java.util.Set.of(messages.get(0).getHeaders().get("type"), messages.get(1).getHeaders().get("type")));
    }

    @Test
    void uemV2PublishesEventsOnTheTopicOfTheirEntityType() throws Exception {
        // Only the v2 publisher is enabled; each event goes to the topic of its entity type,
        // repository or artifact.
        start(true, "uemV2PublisherEnabled");
        sendRemoteDownload();
        events().sendRepoConfigEvent(AFTER_REPO_CREATE, RepoConfigEventData.builder().build(), "libs-local");

        List<Message> messages = await(JfbusUemV2Publisher.topicId("repository"), 1);
        assertEquals(1, messages.size());
        assertEquals("libs-local", messages.getFirst().getKey());
        // The dataschema header is the event name without the org.talleto. prefix that the payload
        // type carries.
        assertEquals("afterRepoCreate", messages.getFirst().getHeaders().get("dataschema"));
        JsonNode payload = new ObjectMapper().readTree(messages.getFirst().getPayload());
        assertEquals("org.talleto.afterRepoCreate", payload.get("type").asText());
        assertTrue(payload.has("data"));
        // The earlier remote download arrives on the artifact topic, separate from repository
        // events.
        List<Message> artifacts = await(JfbusUemV2Publisher.topicId("artifact"), 1);
        assertEquals(1, artifacts.size());
        assertEquals("afterRemoteDownload", artifacts.getFirst().getHeaders().get("dataschema"));
    }

    @Test
    void startCreatesEachTopicOnce() {
        start(true);
        // Even with no flags set, start creates all four topics exactly once: 10 partitions for
        // the artifact-level topics, 3 for the repository ones.
        assertEquals(Map.of(REMOTE_DOWNLOAD, List.of(10), REPOSITORY, List.of(3),
                JfbusUemV2Publisher.topicId("artifact"), List.of(10),
                JfbusUemV2Publisher.topicId("repository"), List.of(3)), broker.creations);
    }

    @Test
    void theWorkingModeConnectsTheInMemoryBroker() throws Exception {
        // With the working mode ON and no broker bean, the context connects an in-memory broker
        // itself, so the download is still consumed.
        System.setProperty("artifactory.jfbus.working.mode", "ON");
        start(false, "asyncEventDispatcherEnabled");
        sendRemoteDownload();
        assertEquals(1, await(REMOTE_DOWNLOAD, 1).size());
    }

    @Test
    void withoutABrokerTheDispatchersSkipAndTheEventProceeds() {
        // Every publishing flag is on, yet no broker exists to send to.
        start(false, "asyncEventDispatcherEnabled", "repoCudJfbusEventsEnabled",
                "uemV2PublisherEnabled");
        JfbusEventingService jfbus = context.getBean(JfbusEventingService.class);
        assertFalse(jfbus.isConfigured());
        // Publishing without a broker is skipped, and the event must still report that its action
        // may proceed.
        assertTrue(events().sendRepoConfigEvent(AFTER_REPO_CREATE, RepoConfigEventData.builder().build(), "libs-local")
                .shouldProceed());
        // Consuming with no broker returns false instead of throwing.
        assertFalse(consume(jfbus, REPOSITORY, new ArrayList<>()));
    }
}
