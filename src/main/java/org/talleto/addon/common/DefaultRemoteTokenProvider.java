package org.talleto.addon.common;

import jakarta.annotation.Nullable;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.talleto.api.repo.RepositoryService;
import org.talleto.common.crypto.CryptoHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.model.RemoteRepoConfig;
import org.jfrog.client.http.auth.TokenProvider;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Default {@link TokenProvider} that uses the configured remote repository password as the token.
 */
@Service
public class DefaultRemoteTokenProvider implements TokenProvider {

    private final RepositoryService repositoryService;

    @Autowired
    public DefaultRemoteTokenProvider(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    /**
     * Obtains the token from the configuration of the remote repository with the given repoKey.
     *
     * @param challengeParams Arguments from the 'authenticate' header.
     * @param method          The auth method requested.
     * @param uri             The uri of which token are required.
     * @param repoKey         From where the token is associated (can be null).
     * @return The decrypted remote password, or null if there is no repository or no password
     */
    @Override
    @Nullable
    public String getToken(Map<String, String> challengeParams, String method, String uri, @Nullable String repoKey) {
        if (repoKey != null) {
            RemoteRepoConfig repoConfig = repositoryService.getRemoteRepoConfigByKey(repoKey);
            if (repoConfig != null && StringUtils.isNotEmpty(repoConfig.getRepoTypeConfig().getPassword())) {
                return CryptoHelper.decryptIfNeeded(ArtifactoryHome.get(), repoConfig.getRepoTypeConfig().getPassword());
            }
        }
        return null;
    }
}
