package org.talleto.addon.ansible;

/**
 * Tokens are kept per repository, auth URL and refresh token.
 */
record SsoTokenCacheKey(String repoKey, String authUrl, String refreshToken) {

    static SsoTokenCacheKey of(String repoKey, String authUrl, String refreshToken) {
        return new SsoTokenCacheKey(repoKey, authUrl, refreshToken);
    }
}
