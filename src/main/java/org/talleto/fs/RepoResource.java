package org.talleto.fs;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.talleto.common.resource.BaseResource;
import org.talleto.repo.RepoPath;

/**
 * A resource found in a (remote) repository, with its file details.
 */
@Getter
@AllArgsConstructor
public class RepoResource implements BaseResource {
    private final RepoPath repoPath;
    private final FileInfo info;

    @Override
    public String getRepoKey() {
        return repoPath.getRepoKey();
    }
}
