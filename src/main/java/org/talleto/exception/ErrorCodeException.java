package org.talleto.exception;

/**
 * An exception that carries the HTTP status to answer with.
 */
public interface ErrorCodeException {

    int getErrorCode();
}
