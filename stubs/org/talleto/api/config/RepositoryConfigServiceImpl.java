/*
 * Stand-in for the server's repository configuration service: configurations kept in memory; a caller puts
 * them in with addRepoConfig.
 */
package org.talleto.api.config;

import org.springframework.stereotype.Service;
import org.talleto.model.RepoConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Service
public class RepositoryConfigServiceImpl implements RepositoryConfigService {

    private final Map<String, RepoConfig> configs = new ConcurrentHashMap<>();

    public void addRepoConfig(RepoConfig repoConfig) {
        configs.put(repoConfig.getKey(), repoConfig);
    }

    @Override
    public RepoConfig getRepoConfigByKey(String repoKey) {
        if (repoKey == null) {
            throw new IllegalArgumentException("Repository key is required");
        }
        return configs.get(repoKey);
    }
}
