package org.talleto.addon.cargo;

import org.talleto.async.Async;
import org.talleto.common.addon.Addon;
import org.talleto.repo.RepoPath;
import org.talleto.sapi.fs.VfsItem;

/**
 * Addon for Cargo (Rust) package support.
 */
public interface CargoAddon extends Addon {

    /**
     * Process cargo crate file for the new added repoPath item
     * @param fsItem added repo path item
     */
    @Async(delayUntilAfterCommit = true)
    default void addPackage(VfsItem<?> fsItem) {
    }

    /**
     * Update index file on server under package repo path
     * @param fsItem
     */
    default void calculateMetadata(VfsItem<?> fsItem){
    }

    /**
     * Update index file on server under package repo path
     * @param fsItem
     */
    default void yankPackage(VfsItem<?> fsItem) {
    }

    /**
     * Remove the cargo crate of the given repo path item
     * @param fsItem removed repo path item
     */
    @Async(delayUntilAfterCommit = true)
    default void removePackage(VfsItem<?> fsItem) {
    }

    /**
     * Request cargo metadata calculation for the given repo path
     * @param path
     */
    default void requestCargoMetadataCalculation(final RepoPath path) {
    }

    /**
     * Process index file on server under package repo path
     *
     * @param repoKey Repo key
     */
    @Async(delayUntilAfterCommit = true)
    default void reindex(String repoKey) {
    }

    default CargoMetadataInfo getCargoMetadataToUiModel(RepoPath repoPath) {
        return null;
    }

    /**
     * Used for directing to Cargo API
     *
     * @param fileName the repo path name of the request
     * @return true if the file name belongs to the Cargo flow
     */
    default boolean isCargoFile(String fileName) {
        return false;
    }
}
