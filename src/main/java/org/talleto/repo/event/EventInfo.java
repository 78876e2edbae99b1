/*
 * Represents a node event made of an id, a timestamp, a type, a path and an optional set of hints.
 * Constructors that take no id set it to -1. Non-null hints are wrapped in an unmodifiable view,
 * so callers cannot change the set through this object.
 */
package org.talleto.repo.event;

import java.util.Collections;
import java.util.Objects;
import java.util.Set;

import lombok.Builder;
import lombok.Getter;

import org.talleto.event.EventType;

@Builder
@Getter
public class EventInfo implements NodeEvent {
    long eventId;
    long timestamp;
    EventType type;
    String path;
    Set<String> hints;

    public EventInfo(long timestamp, EventType type, String path, Set<String> hints) {
        this.eventId = -1L;
        this.timestamp = timestamp;
        this.type = type;
        this.path = path;
        this.hints = hints != null ? Collections.unmodifiableSet(hints) : null;
    }

    /**
     * No timestamp is passed on to the four-argument constructor, so both eventId and timestamp
     * end up as -1.
     */
    public EventInfo(EventType type, String path, Set<String> hints) {
        this(-1L, type, path, hints != null ? Collections.unmodifiableSet(hints) : null);
    }

    public EventInfo(long timestamp, EventType type, String path) {
        this(timestamp, type, path, null);
    }

    public EventInfo(EventType type, String path) {
        this(-1L, type, path);
    }

    public EventInfo(long eventId, long timestamp, EventType type, String path, Set<String> hints) {
        this.eventId = eventId;
        this.timestamp = timestamp;
        this.type = type;
        this.path = path;
        this.hints = hints != null ? Collections.unmodifiableSet(hints) : null;
    }

    /**
     * Equality and hashing leave out the timestamp, so two events with the same id, type, path and
     * hints are equal even when their times differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) { return true; }
        if (o == null || getClass() != o.getClass()) { return false; }
        EventInfo eventInfo = (EventInfo) o;
        return eventId == eventInfo.eventId && type == eventInfo.type && Objects.equals(path, eventInfo.path) &&
                Objects.equals(hints, eventInfo.hints);
    }

    @Override
    public int hashCode() {
        return Objects.hash(eventId, type, path, hints);
    }

    /**
     * Leaves out eventId and hints; an event with timestamp 5 and path /a prints as "5|<type>|/a".
     */
    @Override
    public String toString() {
        return timestamp + "|" + type + "|" + path;
    }
}
