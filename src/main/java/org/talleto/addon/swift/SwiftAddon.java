/*
 * Declares the Swift hooks an addon can provide, each with a default that does nothing, returns
 * false or returns null, so an implementation overrides only what it supports.
 */
package org.talleto.addon.swift;

import jakarta.annotation.Nullable;

import java.io.InputStream;

import org.talleto.common.addon.Addon;
import org.talleto.fs.FileInfo;
import org.talleto.repo.RepoPath;

public interface SwiftAddon extends Addon {
    default boolean isSwiftFile(String fileName){
        return false;
    }

    default void addSwiftPackage(FileInfo fileInfo){}

    default void deleteSwiftPackage(FileInfo fileInfo){}

    default void handleSwiftReleaseMetadataPropertyChange(FileInfo fileInfo){}

    default void reindexSwift(String repoKey){}

    /**
     * Callers must handle null, which the default returns.
     */
    @Nullable
    default InputStream getReleaseInfo(RepoPath repoPath){
        return null;
    }
}
