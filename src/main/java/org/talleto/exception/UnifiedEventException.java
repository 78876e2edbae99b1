package org.talleto.exception;

import lombok.Getter;

public class UnifiedEventException extends RuntimeException implements ErrorCodeException {

    private final int errorCode;
    @Getter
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
