package org.talleto.model;

import lombok.Data;

/**
 * The connection settings of a remote repository: its credentials.
 */
@Data
public class RemoteRepositoryRepoTypeConfig {
    private String username;
    private String password;
}
