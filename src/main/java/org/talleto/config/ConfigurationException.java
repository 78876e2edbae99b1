/*
 * Unchecked exception carrying a message and, through its second constructor, also an underlying
 * cause.
 */
package org.talleto.config;

public class ConfigurationException extends RuntimeException {

    public ConfigurationException(String message) {
        super(message);
    }

    public ConfigurationException(String message, Throwable cause) {
        super(message, cause);
    }
}
