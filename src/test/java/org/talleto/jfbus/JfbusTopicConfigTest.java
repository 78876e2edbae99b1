/*
 * Checks that JfbusTopicConfig splits supported unified events between a generic async topic table
 * and a repository topic table. Each lookup answers only for events in its own table, and an event
 * in neither table (AFTER_CREATE) gets null from every lookup. It also checks the partition count
 * reported for each entity type.
 */
package org.talleto.jfbus;

import org.jfrog.eventing.facade.TopicId;
import org.junit.jupiter.api.Test;
import org.talleto.unifiedevent.config.JfbusTopicConfig;

import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_CREATE;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_REPO_UPDATE;

class JfbusTopicConfigTest {

    @Test
    void lookupsSeparateTheGenericAndTheRepositoryTopics() {
        // AFTER_REMOTE_DOWNLOAD sits only in the generic table and AFTER_REPO_UPDATE only in the
        // getRepoCudAfterTopic table, so each lookup returns null for the other event.
        assertEquals(JfbusTopicConfig.AFTER_REMOTE_DOWNLOAD, JfbusTopicConfig.getGenericAsyncTopic(AFTER_REMOTE_DOWNLOAD));
        assertNull(JfbusTopicConfig.getGenericAsyncTopic(AFTER_REPO_UPDATE));
        assertEquals(JfbusTopicConfig.AFTER_REPO_UPDATE, JfbusTopicConfig.getRepoCudAfterTopic(AFTER_REPO_UPDATE));
        assertNull(JfbusTopicConfig.getRepoCudAfterTopic(AFTER_REMOTE_DOWNLOAD));
        // The topic id and entity type come from whichever table holds the event;
        // AFTER_REPO_UPDATE resolves to the repository topic.
        assertEquals(new TopicId("artifactory", "mb_repository"), JfbusTopicConfig.getTopicId(AFTER_REPO_UPDATE));
        assertEquals("artifact", JfbusTopicConfig.getEntityType(AFTER_REMOTE_DOWNLOAD));
        assertNull(JfbusTopicConfig.getByEvent(AFTER_CREATE));
        assertNull(JfbusTopicConfig.getTopicId(AFTER_CREATE));
        assertNull(JfbusTopicConfig.getEntityType(AFTER_CREATE));
        assertEquals(Map.of("artifact", 10, "repository", 3), JfbusTopicConfig.entityTypePartitions());
    }
}
