package org.talleto.addon.ansible;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import jakarta.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.talleto.addon.AddonsManager;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.common.crypto.CryptoHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.security.props.auth.model.OAuth2TokenModel;
import org.talleto.util.PackageTypeConfigFields;
import org.jfrog.client.http.auth.TokenProvider;
import org.jfrog.common.ExceptionLogUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * TokenProvider implementation for SSO/OAuth2 authentication with remote Ansible Galaxy repositories.
 * Uses a cache to store tokens and coordinates concurrent token fetching via the cache loader.
 * Falls back to existing token if refresh fails.
 */
@Slf4j
@Service
public class SsoRemoteTokenProvider implements TokenProvider {

    private static final int CACHE_INITIAL_CAPACITY = 100;
    private static final int CACHE_MAX_SIZE = 1000;
    private static final int MAX_CACHE_DURATION_HOURS = 24;

    private final Cache<SsoTokenCacheKey, CachedOAuth2Token> tokenCache;
    private final RepositoryService repositoryService;

    @Autowired
    public SsoRemoteTokenProvider(RepositoryService repositoryService) {
        this.tokenCache = CacheBuilder.newBuilder()
                .initialCapacity(CACHE_INITIAL_CAPACITY)
                .maximumSize(CACHE_MAX_SIZE)
                .expireAfterWrite(MAX_CACHE_DURATION_HOURS, TimeUnit.HOURS)
                .build();
        this.repositoryService = repositoryService;
    }

    @Nullable
    @Override
    public String getToken(Map<String, String> challengeParams, String method, String uri, String repoKey) {
        if (repoKey == null) {
            log.debug("Repo key is null, cannot fetch SSO token");
            return null;
        }

        RemoteRepoConfig repoConfig = repositoryService.getRemoteRepoConfigByKey(repoKey);
        if (repoConfig == null) {
            log.warn("No remote repo config found for key: {}", repoKey);
            return null;
        }

        String authUrl = getAuthUrl(repoConfig);
        String refreshToken = getRefreshToken(repoConfig);

        if (StringUtils.isBlank(authUrl) || StringUtils.isBlank(refreshToken)) {
            log.warn("Auth URL or refresh token not configured for repo: {}", repoKey);
            return null;
        }

        CachedOAuth2Token cached = getOrFetchToken(repoKey, authUrl, refreshToken);
        return cached != null ? cached.getAccessToken() : null;
    }

    /**
     * Get token from cache or fetch a new one if needed.
     * Only one thread fetches per (repo, credentials) combination; others reuse the result.
     * Uses cache.get() with a callable loader which blocks only if another thread is already loading.
     * Falls back to existing cached token if fetch fails.
     * Cache key includes refreshToken to prevent stale tokens after password rotation.
     *
     * @param repoKey Repository key
     * @param authUrl Auth URL
     * @param refreshToken Refresh token (password) - included in cache key for security/correctness
     * @return The cached OAuth2 token, or null on failure
     */
    @Nullable
    private CachedOAuth2Token getOrFetchToken(String repoKey, String authUrl, String refreshToken) {
        SsoTokenCacheKey cacheKey = SsoTokenCacheKey.of(repoKey, authUrl, refreshToken);

        // Fast path: non-blocking check for valid cached token
        CachedOAuth2Token cached = tokenCache.getIfPresent(cacheKey);
        if (cached != null && !cached.isExpiredOrExpiringSoon()) {
            log.debug("Using cached token for repo: {}", repoKey);
            return cached;
        }

        // Slow path: need to fetch/refresh
        try {
            // Remove expired/expiring token to force reload by cache.get()
            if (cached != null) {
                log.debug("Cached token for repo: {} is expired or expiring soon, fetching new token", repoKey);
                tokenCache.invalidate(cacheKey);
            }

            // cache.get() will call the loader if value is null
            // It blocks if another thread is already loading for this key
            // One thread loads, other threads wait for the same result
            return tokenCache.get(cacheKey, () -> loadToken(authUrl, refreshToken, repoKey, cached));
        } catch (Exception e) {
            String errorMsg = "Failed to get or fetch token from '" + authUrl + "' for repo: " + repoKey;
            ExceptionLogUtils.debugOrWarn(log, errorMsg, e);
            return null;
        }
    }

    /**
     * Load a token, with fallback to the previous token if fetch fails.
     * Called by cache.get() loader, only one thread per key will execute this.
     */
    private CachedOAuth2Token loadToken(String authUrl, String refreshToken, String repoKey,
                                        @Nullable CachedOAuth2Token previousToken) {
        try {
            return fetchNewToken(authUrl, refreshToken, repoKey);
        } catch (Exception e) {
            // Don't use a token that is definitively expired
            if (previousToken != null && !previousToken.isDefinitivelyExpired()) {
                log.debug("Failed to refresh token for repo: {}, using existing token", repoKey);
                return previousToken;
            }
            throw e;  // Re-throw to signal failure (cache will not store this)
        }
    }

    private CachedOAuth2Token fetchNewToken(String authUrl, String refreshToken, String repoKey) {
        AnsibleAddon ansibleAddon = ContextHelper.get().beanForType(AddonsManager.class)
                .addonByType(AnsibleAddon.class);

        OAuth2TokenModel tokenModel = ansibleAddon.fetchSsoToken(authUrl, refreshToken, repoKey);
        if (tokenModel == null || StringUtils.isBlank(tokenModel.getAccessToken())) {
            throw new TokenFetchException("Failed to fetch token for repo: " + repoKey);
        }

        log.debug("Fetched new token for repo: {}, expires in: {}s", repoKey, tokenModel.getExpiresIn());
        return new CachedOAuth2Token(tokenModel);
    }

    @Nullable
    private String getAuthUrl(RemoteRepoConfig repoConfig) {
        Map<String, String> pkgTypeConfig = repoConfig.getPackageTypeConfig();
        return pkgTypeConfig != null ? pkgTypeConfig.get(PackageTypeConfigFields.AUTH_URL.getKey()) : null;
    }

    /**
     * Get the refresh token (password) from repo config, decrypted if needed.
     */
    @Nullable
    private String getRefreshToken(RemoteRepoConfig repoConfig) {
        String password = repoConfig.getRepoTypeConfig().getPassword();
        return StringUtils.isNotBlank(password) ? CryptoHelper.decryptIfNeeded(ArtifactoryHome.get(), password) : null;
    }

    /**
     * Exception thrown when token fetch fails.
     */
    private static class TokenFetchException extends RuntimeException {
        TokenFetchException(String message) {
            super(message);
        }
    }
}
