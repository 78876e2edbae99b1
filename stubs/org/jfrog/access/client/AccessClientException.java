/*
 * Stand-in for the maker's Access client error (org.jfrog.access.client).
 */
package org.jfrog.access.client;

public class AccessClientException extends RuntimeException {

    public AccessClientException(String message) {
        super(message);
    }
}
