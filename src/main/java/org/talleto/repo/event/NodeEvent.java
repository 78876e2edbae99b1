package org.talleto.repo.event;

import org.talleto.event.EventType;

/**
 * Event that occurs on node in the repository.
 * Example - all relpath based events, Node added, removed, etc.
 */
public interface NodeEvent {
    String getPath();

    EventType getType();

    long getTimestamp();
}
