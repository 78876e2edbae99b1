/*
 * Contract for checking a batch of repository configuration changes.
 */
package org.talleto.repo.interceptor;

public interface RepoConfigChangeValidator {

    void validate(RepoConfigChanges repoConfigChanges);

}
