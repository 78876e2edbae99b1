/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package org.talleto.addon.webstart;

public class KeyStoreNotFoundException extends Exception {
    public KeyStoreNotFoundException(String message) {
        super(message);
    }
}
