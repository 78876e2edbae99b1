package org.talleto.model;

import lombok.Data;

import org.talleto.repo.RepoDetailsType;

/**
 * The configuration of a repository.
 */
@Data
public class RepoConfig {
    private String key;
    private RepoDetailsType repoType;
}
