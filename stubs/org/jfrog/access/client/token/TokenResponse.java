/*
 * Stand-in for the maker's Access token response (org.jfrog.access.client.token).
 */
package org.jfrog.access.client.token;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class TokenResponse {
    private final String tokenValue;
}
