/*
 * Looks up repositories by key: the remote configuration, a local or remote descriptor, or a
 * virtual repository's descriptor, each through its own method.
 */
package org.talleto.api.repo;

import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.model.RemoteRepoConfig;

public interface RepositoryService {

    RemoteRepoConfig getRemoteRepoConfigByKey(String repoKey);

    /** A local or remote repository's descriptor. */
    RepoDescriptor repoDescriptorByKey(String repoKey);

    RepoDescriptor virtualRepoDescriptorByKey(String repoKey);
}
