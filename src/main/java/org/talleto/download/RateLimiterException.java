/*
 * Checked exception carrying only a message, so callers must catch or declare it.
 */
package org.talleto.download;

public class RateLimiterException extends Exception {

    public RateLimiterException(String message) {
        super(message);
    }
}
