/*
 * Declares optional authorize and token steps for an OAuth provider, each returning a JAX-RS
 * response.
 */
package org.talleto.addon.oauth;

import jakarta.ws.rs.core.Response;

public interface OAuthProviderHandler {

    /**
     * Each default returns null, so a step that an implementation does not override yields no
     * Response.
     */
    default Response authorize(String clientId, String codeChallenge, String codeChallengeMethod, String redirectUri,
            String responseType, String state) {
        return null;
    }

    default Response token(String clientId, String code, String codeVerifier, String grantType, String redirectUri) {
        return null;
    }

}
