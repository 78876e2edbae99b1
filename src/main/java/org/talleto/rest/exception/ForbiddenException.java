/*
 * Unchecked exception that also exposes a fixed error code of 403, the HTTP Forbidden status,
 * through ErrorCodeException.
 */
package org.talleto.rest.exception;

import org.talleto.exception.ErrorCodeException;

public class ForbiddenException extends RuntimeException implements ErrorCodeException {

    public ForbiddenException(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return 403;
    }
}
