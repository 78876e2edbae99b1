/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package org.talleto.util;

public class UnsupportedByLicenseException extends RuntimeException {

    public UnsupportedByLicenseException(String message) {
        super(message);
    }
}
