/*
 * Remote-repository settings on top of RepoConfig. Lombok's equals and hashCode include the
 * parent's fields too.
 */
package org.talleto.model;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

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
