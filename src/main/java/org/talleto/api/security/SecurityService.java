/*
 * Reports the name of the user that the current call runs as.
 */
package org.talleto.api.security;

public interface SecurityService {

    String currentUsername();
}
