/*
 * Stand-in for the maker's exception logging helper (org.jfrog.common).
 */
package org.jfrog.common;

import org.slf4j.Logger;

public final class ExceptionLogUtils {

    private ExceptionLogUtils() {
    }

    /** Logs the whole stack at debug level when it is on, else the message alone as an error. */
    public static void debugOrError(Logger log, String message, Exception e) {
        if (log.isDebugEnabled()) {
            log.debug(message, e);
        } else {
            log.error("{}: {}", message, e.getMessage());
        }
    }

    /** Logs the whole stack at debug level when it is on, else the message alone as a warning. */
    public static void debugOrWarn(Logger log, String message, Exception e) {
        if (log.isDebugEnabled()) {
            log.debug(message, e);
        } else {
            log.warn("{}: {}", message, e.getMessage());
        }
    }
}
