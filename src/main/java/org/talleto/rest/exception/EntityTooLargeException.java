/*
 * Unchecked exception that carries only a message and no error code.
 */
package org.talleto.rest.exception;

public class EntityTooLargeException extends RuntimeException {

    public EntityTooLargeException(String message) {
        super(message);
    }
}
