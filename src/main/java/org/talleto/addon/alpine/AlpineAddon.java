package org.talleto.addon.alpine;

import org.talleto.common.addon.Addon;
import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;
import org.talleto.sapi.fs.VfsItem;

public interface AlpineAddon extends Addon {

    /**
     * check if alpine file
     * @param fileName file name
     * @return boolean true if alpine file
     */
    default boolean isAlpineFile(String fileName) {
        return false;
    }

    default AlpineMetadataInfo getMetadataIntoUiModel(RepoPath repoPath) {
        return null;
    }

    /**
     * Invoke the calculation of index data from the given Alpine file
     *
     * @param fsItem Vfs item info
     */
    default void invokeAlpineIndexCalculation(VfsItem<ItemInfo> fsItem) {
    }

    default RepoPath requestVirtualAlpineCustomIndexCalculation(RepoPath indexRepoPath) {
        return indexRepoPath;
    }

    default void requestReindex(String repoKey) {
    }

    default void invokeVirtualMetadataEviction(String virtualRepoKey) {
    }
}
