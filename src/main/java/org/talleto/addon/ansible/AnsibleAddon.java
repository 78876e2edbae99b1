package org.talleto.addon.ansible;

import jakarta.annotation.Nullable;

import org.talleto.common.addon.Addon;
import org.talleto.security.props.auth.model.OAuth2TokenModel;

public interface AnsibleAddon extends Addon {

    /**
     * Fetch OAuth2 token from the remote repository's auth URL using the given refresh token.
     */
    @Nullable
    OAuth2TokenModel fetchSsoToken(String authUrl, String refreshToken, String repoKey);
}
