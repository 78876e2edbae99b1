package org.talleto.addon.composer;

import org.talleto.common.addon.Addon;
import org.talleto.repo.RepoPath;

public interface ComposerAddon extends Addon {
    /**
     * Handles the deployment of a composer package, e.g. gathering metadata from it and adding them to a search index.
     *
     * @param repoPath The repo path of the package just deployed
     */
    default void handlePackageDeployment(RepoPath repoPath) { }

    /**
     * Handles the deletion of a composer package, e.g. removing its metadata from the search index.
     *
     * @param repoPath The repo path of the package just deleted
     */
    default void handlePackageDeletion(RepoPath repoPath) { }

    /**
     * Recalculates composer index files for a given repository
     *
     * @param repoKey The repository key
     * @param async Perform the recalculation asynchronously
     */
    void recalculateAll(String repoKey, boolean async);

    /**
     * Returns whether the specified <tt>fileName</tt> is a composer supported extension
     *
     * @param fileName The requested filename
     * @return true if the <tt>fileName</tt> is a composer supported extension
     */
    default boolean isComposerSupportedExtension(String fileName) { return false; }

    /**
     * Returns the composer metadata of the package at the given repo path, or null if none.
     */
    default ComposerMetadataInfo getComposerMetadataInfo(RepoPath repoPath) { return null; }
}
