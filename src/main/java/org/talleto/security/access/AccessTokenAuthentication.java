/*
 * A Spring authentication backed by a JWT access token: the principal is its subject and the
 * credentials are its token value.
 */
package org.talleto.security.access;

import java.util.List;

import org.jfrog.access.token.JwtAccessToken;
import org.springframework.security.authentication.AbstractAuthenticationToken;

/**
 * An authentication made with an access token.
 */
public class AccessTokenAuthentication extends AbstractAuthenticationToken {

    private final JwtAccessToken accessToken;

    public AccessTokenAuthentication(JwtAccessToken accessToken) {
        // Made with no granted authorities.
        super(List.of());
        this.accessToken = accessToken;
        // Marked authenticated on construction, so it may only be built from a token already
        // verified.
        setAuthenticated(true);
    }

    public JwtAccessToken getAccessToken() {
        return accessToken;
    }

    @Override
    public Object getCredentials() {
        return accessToken.getTokenValue();
    }

    @Override
    public Object getPrincipal() {
        return accessToken.getSubject();
    }
}
