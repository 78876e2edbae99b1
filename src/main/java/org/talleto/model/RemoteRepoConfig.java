package org.talleto.model;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.Map;

/**
 * The configuration of a remote repository.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class RemoteRepoConfig extends RepoConfig {
    private RemoteRepositoryRepoTypeConfig repoTypeConfig;
    private Map<String, String> packageTypeConfig;
    private boolean smart;
}
