/*
 * The details of a file: ItemInfo's path, times and creator, plus its md5, sha1 and sha2 checksum
 * strings as given.
 */
package org.talleto.fs;

import lombok.Getter;

import org.talleto.repo.RepoPath;

@Getter
public class FileInfo extends ItemInfo {
    private final String md5;
    private final String sha1;
    private final String sha2;

    public FileInfo(RepoPath repoPath, long created, long lastModified, String createdBy, String md5, String sha1,
            String sha2) {
        super(repoPath, created, lastModified, createdBy);
        this.md5 = md5;
        this.sha1 = sha1;
        this.sha2 = sha2;
    }
}
