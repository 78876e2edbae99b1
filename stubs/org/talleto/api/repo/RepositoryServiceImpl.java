/*
 * Stand-in for the server's repository services (configuration and descriptors): kept in memory; a caller puts
 * repositories in with addRepoConfig, addRepoDescriptor and addVirtualRepoDescriptor.
 */
package org.talleto.api.repo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.talleto.api.config.RepositoryConfigService;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.model.RepoConfig;
import org.springframework.stereotype.Service;

@Service
public class RepositoryServiceImpl implements RepositoryService, RepositoryConfigService {

    private final Map<String, RepoConfig> configs = new ConcurrentHashMap<>();
    private final Map<String, RepoDescriptor> descriptors = new ConcurrentHashMap<>();
    private final Map<String, RepoDescriptor> virtualDescriptors = new ConcurrentHashMap<>();

    public void addRepoConfig(RepoConfig repoConfig) {
        configs.put(repoConfig.getKey(), repoConfig);
    }

    public void addRepoDescriptor(RepoDescriptor descriptor) {
        descriptors.put(descriptor.getKey(), descriptor);
    }

    public void addVirtualRepoDescriptor(RepoDescriptor descriptor) {
        virtualDescriptors.put(descriptor.getKey(), descriptor);
    }

    @Override
    public RepoConfig getRepoConfigByKey(String repoKey) {
        if (repoKey == null) {
            throw new IllegalArgumentException("Repository key is required");
        }
        return configs.get(repoKey);
    }

    @Override
    public RemoteRepoConfig getRemoteRepoConfigByKey(String repoKey) {
        return repoKey != null && configs.get(repoKey) instanceof RemoteRepoConfig remote ? remote : null;
    }

    @Override
    public RepoDescriptor repoDescriptorByKey(String repoKey) {
        return repoKey == null ? null : descriptors.get(repoKey);
    }

    @Override
    public RepoDescriptor virtualRepoDescriptorByKey(String repoKey) {
        return repoKey == null ? null : virtualDescriptors.get(repoKey);
    }
}
