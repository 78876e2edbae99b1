/*
 * Stand-in for the maker's Access token request (org.jfrog.access.client.token).
 */
package org.jfrog.access.client.token;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class TokenRequest {
    private final String audience;
    private final String scopes;
    private final String issuer;
    private final String subject;
    private final Long expiresIn;
}
