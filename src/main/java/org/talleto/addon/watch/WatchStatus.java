/*
 * Enumerates three watch states: watching, not watching and not allowed.
 */
package org.talleto.addon.watch;

public enum WatchStatus {
    WATCHING,
    NOT_WATCHING,
    NOT_ALLOWED
}
