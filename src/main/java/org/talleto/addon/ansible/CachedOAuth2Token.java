package org.talleto.addon.ansible;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

import org.talleto.security.props.auth.model.OAuth2TokenModel;

/**
 * Cached OAuth2 token with expiry tracking.
 */
@Getter
public class CachedOAuth2Token {

    /** Buffer time before expiry to refresh token proactively. */
    private static final long EXPIRY_BUFFER_MILLIS = TimeUnit.SECONDS.toMillis(60);

    /** Default expiry if expires_in is 0 (means "use default"). */
    private static final long DEFAULT_EXPIRY_MILLIS = TimeUnit.SECONDS.toMillis(3600);

    private final OAuth2TokenModel tokenModel;
    private final long fetchedAtMillis;

    public CachedOAuth2Token(OAuth2TokenModel tokenModel) {
        this.tokenModel = tokenModel;
        this.fetchedAtMillis = System.currentTimeMillis();
    }

    public String getAccessToken() {
        return tokenModel.getAccessToken();
    }

    /**
     * Check if token is expired or expiring within the buffer time.
     * These tokens should be refreshed.
     */
    public boolean isExpiredOrExpiringSoon() {
        if (tokenModel.getExpiresIn() < 0) {
            // Negative means already expired
            return true;
        }
        return System.currentTimeMillis() >= computeExpiresAtMillis() - EXPIRY_BUFFER_MILLIS;
    }

    /**
     * Check if token is definitively expired (past actual expiry time).
     * Tokens not yet past this point can still be used if refresh fails.
     */
    public boolean isDefinitivelyExpired() {
        if (tokenModel.getExpiresIn() < 0) {
            return true;
        }
        return System.currentTimeMillis() >= computeExpiresAtMillis();
    }

    /**
     * Compute the exact expiry timestamp in milliseconds.
     * Handles expires_in == 0 as "use default".
     * Negative expires_in is caught earlier by callers.
     */
    private long computeExpiresAtMillis() {
        int expiresIn = tokenModel.getExpiresIn();
        return expiresIn == 0
                ? fetchedAtMillis + DEFAULT_EXPIRY_MILLIS
                : fetchedAtMillis + TimeUnit.SECONDS.toMillis(expiresIn);
    }
}
