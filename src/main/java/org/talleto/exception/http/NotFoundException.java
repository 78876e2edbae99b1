/*
 * Runtime exception whose error code is always 404.
 */
package org.talleto.exception.http;

import org.talleto.exception.ErrorCodeException;

public class NotFoundException extends RuntimeException implements ErrorCodeException {

    public NotFoundException(String message) {
        super(message);
    }

    @Override
    public int getErrorCode() {
        return 404;
    }
}
