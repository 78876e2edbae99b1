package org.talleto.addon.chef;

import org.talleto.common.addon.Addon;
import org.talleto.fs.FileInfo;
import org.talleto.repo.RepoPath;

public interface ChefAddon extends Addon {

    /**
     * Calculate cookbook info for given file info
     *
     * @param info file item to process
     */
    default void addCookbook(FileInfo info) {
    }

    /**
     * provide chef cookbook data
     *
     * @param repoPath Chef cookbook file
     * @return {@link ChefCookbookInfo}
     */
    default ChefCookbookInfo getChefCookbookInfo(RepoPath repoPath) {
        return null;
    }

    /**
     * Used for directing to Chef API
     *
     * @param fileName the repo path name of the request
     * @return true if the file name belongs to the Chef flow
     */
    default boolean isChefCookbookFile(String fileName) {
        return false;
    }

    /**
     * recalculate all Cookbook metadata calculation
     *
     * @param repoKey
     * @param async
     */
    void recalculateAll(String repoKey, boolean async);

    /**
     * Calculate virtual repo metadata
     *
     * @param repoKey The virtual repository key to calculate
     * @param baseUrl
     */
    default void calculateVirtualRepoMetadata(String repoKey, String baseUrl) {
    }
}
