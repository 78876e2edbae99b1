/*
 * Looks up a repository's configuration, given the repository's key as input.
 */
package org.talleto.api.config;

import org.talleto.model.RepoConfig;

public interface RepositoryConfigService {

    RepoConfig getRepoConfigByKey(String repoKey);
}
