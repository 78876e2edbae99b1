package org.talleto.addon.git;

import jakarta.annotation.Nonnull;

import org.talleto.common.addon.Addon;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.model.RepoConfig;

public interface GitAddon extends Addon {

    /**
     * Initializes a git repository.
     * This operation can be synchronous or asynchronous
     *
     * @param repoConfig the repository configuration
     * @param async      returns immediately if async
     */
    default void initGitRepository(@Nonnull RepoConfig repoConfig, boolean async) {}

    /**
     * Creates a local clone for a remote repository
     *
     * @param repoKey remote repo key
     */
    default void initGitRepositoryLocalClone(@Nonnull String repoKey) {}

    /**
     * Updates a git repository.
     *
     * @param remoteRepoConfig the remote repository configuration
     */
    default void updateGitRepository(@Nonnull RemoteRepoConfig remoteRepoConfig) {}

    /**
     * Deletes a git repository, sync or async
     *
     * @param repoConfig the repository configuration
     * @param async      returns immediately if async
     */
    default void deleteGitRepository(@Nonnull RepoConfig repoConfig, boolean async) {}

    /**
     * Deletes a git repository
     */
    default void deleteGitRepository(@Nonnull String repoKey) {}

    /**
     * Sync a remote git repository
     */
    default void syncGitRepository(@Nonnull String repoKey) {}
}
