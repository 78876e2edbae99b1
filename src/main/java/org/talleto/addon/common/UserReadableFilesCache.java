/*
 * Caches a per-user etag string for a repository path, looked up and removed by repository key and
 * path.
 */
package org.talleto.addon.common;

import org.talleto.repo.RepoPath;

public interface UserReadableFilesCache {

    String get(String user, String repoKey, String path);

    void put(String user, RepoPath repoPath, String etag);

    void remove(String user, String repoKey, String path);
}
