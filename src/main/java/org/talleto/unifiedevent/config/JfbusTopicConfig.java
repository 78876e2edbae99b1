/*
 * Maps each after-event that goes over the event bus to a topic id, a partition count and an
 * entity type. The static block builds two maps once: one indexes the constants by event, the
 * other gives each entity type the partition count of the first constant that declares it. The
 * static lookups read the event index and return null for events that have no constant. Two fixed
 * groups, the generic async one and the repository create/delete/update one, each have a list and
 * a filtered lookup.
 */
package org.talleto.unifiedevent.config;

import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.jfrog.eventing.facade.TopicId;

@Slf4j
@AllArgsConstructor
@Getter
public enum JfbusTopicConfig {
    /**
     * The topic name comes from the event's type string, so changing that string in
     * SupportedUnifiedEvents also renames this topic.
     */
    AFTER_REMOTE_DOWNLOAD(SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD, new TopicId("artifactory", SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD.getType()), 10, "artifact"),
    /**
     * The three repository constants share one TopicId instance from the holder class, and all
     * give 3 partitions for "repository".
     */
    AFTER_REPO_CREATE(SupportedUnifiedEvents.AFTER_REPO_CREATE, RepositoryTopic.ID, 3, "repository"),
    AFTER_REPO_DELETE(SupportedUnifiedEvents.AFTER_REPO_DELETE, RepositoryTopic.ID, 3, "repository"),
    AFTER_REPO_UPDATE(SupportedUnifiedEvents.AFTER_REPO_UPDATE, RepositoryTopic.ID, 3, "repository");

    private static final Map<SupportedUnifiedEvents, JfbusTopicConfig> BY_EVENT;
    private static final Map<String, Integer> ENTITY_TYPE_PARTITIONS;

    static {
        Map<SupportedUnifiedEvents, JfbusTopicConfig> byEvent = new EnumMap<>(SupportedUnifiedEvents.class);
        // LinkedHashMap keeps declaration order, so the result reads artifact=10, then
        // repository=3.
        Map<String, Integer> entityPartitions = new LinkedHashMap<>();
        for (JfbusTopicConfig config : values()) {
            // Every constant has a distinct event; a repeated event would let the later constant
            // replace the earlier one here.
            byEvent.put(config.event, config);
            if (config.entityType != null) {
                // first config of an entity type decides its partition count
                entityPartitions.putIfAbsent(config.entityType, config.partitionCount);
            }
        }
        BY_EVENT = byEvent;
        ENTITY_TYPE_PARTITIONS = Collections.unmodifiableMap(entityPartitions);
    }

    public static List<JfbusTopicConfig> genericAsyncTopicConfigs() {
        return List.of(AFTER_REMOTE_DOWNLOAD);
    }

    public static List<JfbusTopicConfig> repoCudAfterTopicConfigs() {
        return List.of(AFTER_REPO_CREATE, AFTER_REPO_DELETE, AFTER_REPO_UPDATE);
    }

    @Nullable
    public static JfbusTopicConfig getGenericAsyncTopic(SupportedUnifiedEvents event) {
        JfbusTopicConfig config = BY_EVENT.get(event);
        // Only AFTER_REMOTE_DOWNLOAD passes, so AFTER_REPO_CREATE, an unmapped event or a null
        // event (EnumMap.get returns null for it) all give null.
        return config != null && config == AFTER_REMOTE_DOWNLOAD ? config : null;
    }

    @Nullable
    public static JfbusTopicConfig getRepoCudAfterTopic(SupportedUnifiedEvents event) {
        JfbusTopicConfig config = BY_EVENT.get(event);
        // Membership is tested against a list built on each call; AFTER_REMOTE_DOWNLOAD, unmapped
        // events and null give null.
        return config != null && repoCudAfterTopicConfigs().contains(config) ? config : null;
    }

    @Nullable
    public static JfbusTopicConfig getByEvent(SupportedUnifiedEvents event) {
        return BY_EVENT.get(event);
    }

    @Nullable
    public static TopicId getTopicId(SupportedUnifiedEvents event) {
        JfbusTopicConfig config = BY_EVENT.get(event);
        return config != null ? config.topicId : null;
    }

    @Nullable
    public static String getEntityType(SupportedUnifiedEvents event) {
        JfbusTopicConfig config = BY_EVENT.get(event);
        return config != null ? config.entityType : null;
    }

    /**
     * The same unmodifiable map built in the static block, shared by all callers.
     */
    public static Map<String, Integer> entityTypePartitions() {
        return ENTITY_TYPE_PARTITIONS;
    }

    private final SupportedUnifiedEvents event;
    private final TopicId topicId;
    /**
     * For an entity type used by several constants, only the first constant's count reaches
     * entityTypePartitions.
     */
    private final int partitionCount;
    private final String entityType;

    /**
     * Holder class: a static field declared in the enum body would not yet be set when the
     * constants are created, while this class is initialized when a constant argument first reads
     * ID.
     */
    private static final class RepositoryTopic {
        private static final TopicId ID = new TopicId("artifactory", "mb_repository");
    }
}
