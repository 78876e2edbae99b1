package org.talleto.repo;

import lombok.Value;

import org.talleto.descriptor.repo.RepoType;

/**
 * A change of a repository's configuration: which repository, of what kind, and how.
 */
@Value
public class RepoConfigChange {
    String repoKey;
    RepoDetailsType repoType;
    RepoType packageType;
    ConfigAction configAction;

    public enum ConfigAction {
        CREATE, UPDATE, DELETE
    }
}
