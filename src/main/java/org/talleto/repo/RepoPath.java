package org.talleto.repo;

import lombok.Value;

/**
 * A path of an item in a repository.
 */
@Value
public class RepoPath {
    String repoKey;
    String path;
    boolean folder;

    public String toPrettyPath() {
        return repoKey + "/" + path;
    }
}
