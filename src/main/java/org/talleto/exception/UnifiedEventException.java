/*
 * Runtime exception carrying an error code and a flag for logging its stack trace. The
 * one-argument form means 500 with a stack trace.
 */
package org.talleto.exception;

public class UnifiedEventException extends RuntimeException implements ErrorCodeException {

    private final int errorCode;
    private final boolean logStackTrace;

    public UnifiedEventException(String message) {
        this(500, true, message);
    }

    public UnifiedEventException(int errorCode, boolean logStackTrace, String message) {
        super(message);
        this.errorCode = errorCode;
        this.logStackTrace = logStackTrace;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
