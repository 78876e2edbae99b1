/*
 * The four repository kinds a configuration can have: local, remote, virtual, federated.
 */
package org.talleto.repo;

public enum RepoDetailsType {
    LOCAL,
    REMOTE,
    VIRTUAL,
    FEDERATED
}
