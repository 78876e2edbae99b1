package org.talleto.addon.nuget;

import org.talleto.common.addon.Addon;
import org.talleto.nuget.NuMetaData;
import org.talleto.repo.RepoPath;

public interface UiNuGetAddon extends Addon {

    /**
     * Return the nuspec metadata as parsed from a nupkg file
     *
     * @param nuGetRepoPath The path to the nupkg file
     * @return The metadata
     */
    default NuMetaData getNutSpecMetaData(RepoPath nuGetRepoPath) {
        return null;
    }


    /**
     * Async reindex repository nupkgs
     * @param repoPath repo full path
     */
    void requestAsyncReindexNuPkgs(String repoPath);

    /**
     * Async reindex repository snupkgs
     * @param repoPath repo full path
     */
    void requestAsyncReindexSNuPkgs(String repoPath);
}
