package org.talleto.fs;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.talleto.repo.RepoPath;

/**
 * The stored details of a file or a folder.
 */
@Getter
@AllArgsConstructor
public class ItemInfo {
    private RepoPath repoPath;
    private long created;
    private long lastModified;
    private String createdBy;

    public String getName() {
        String path = repoPath.getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
