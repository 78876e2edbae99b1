package org.talleto.event;

/**
 * What happened to a node.
 */
public enum EventType {
    create, update, delete, props
}
