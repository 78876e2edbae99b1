/*
 * Pairs item details with properties. The path, repo key, name and created time are read from the
 * wrapped info on each call.
 */
package org.talleto.sapi.fs;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.talleto.fs.ItemInfo;
import org.talleto.md.Properties;
import org.talleto.repo.RepoPath;

/**
 * An item of the virtual file system: its details and its properties.
 */
@AllArgsConstructor
public class VfsItem<T extends ItemInfo> {
    @Getter
    private final T info;
    @Getter
    private final Properties properties;

    public RepoPath getRepoPath() {
        return info.getRepoPath();
    }

    public String getRepoKey() {
        return info.getRepoPath().getRepoKey();
    }

    /**
     * The last path segment, as ItemInfo derives it.
     */
    public String getName() {
        return info.getName();
    }

    public long getCreated() {
        return info.getCreated();
    }
}
