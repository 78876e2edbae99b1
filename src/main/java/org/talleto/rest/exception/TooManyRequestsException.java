/*
 * Unchecked exception that carries only a message and no error code.
 */
package org.talleto.rest.exception;

public class TooManyRequestsException extends RuntimeException {

    public TooManyRequestsException(String message) {
        super(message);
    }

}
