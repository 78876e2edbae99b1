/*
 * Unchecked exception that carries only a message and no error code.
 */
package org.talleto.rest.exception;

public class ConflictException extends RuntimeException {

    public ConflictException(String message) {
        super(message);
    }
}
