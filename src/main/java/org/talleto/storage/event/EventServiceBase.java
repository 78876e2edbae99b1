/*
 * Declares a store of events of type T that can be counted, appended in batches and read back as
 * EventInfo after a given event id.
 */
package org.talleto.storage.event;

import java.util.List;

import org.talleto.repo.event.EventInfo;

public interface EventServiceBase<T> {

    long getEventsCount();

    void appendEvents(List<T> events);

    List<EventInfo> getEventsAfter(long eventId, String localServerId, String repoKey, int limit,
                                   String excludedEventTypes);

    /**
     * Passes a null server id, a zero limit and an empty excluded-types string, leaving their
     * meaning to the implementing getEventsAfter.
     */
    default List<EventInfo> getEventsAfter(long eventId, String repoKey) {
        return getEventsAfter(eventId, null, repoKey, 0, "");
    }

    int countEventsAfter(long eventId, String localServerId, String forRepoKey);

    default List<EventInfo> getRemainingEventsInQueue(String remoteUrl, String type,
                                                      String repo, long eventId) {
        return List.of();
    }

}
