/*
 * Five kinds of index event: add, delete, override, forced and all.
 */
package org.talleto.addon.debian.index;

public enum DebianIndexEventType {
    ADD,
    DELETE,
    OVERRIDE,
    FORCED,
    ALL
}
