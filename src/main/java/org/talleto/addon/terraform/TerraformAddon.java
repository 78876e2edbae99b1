/*
 * Declares the Terraform hooks for indexing modules and providers, recognizing file names and
 * reading metadata or state content; every default is a no-op, returns false or returns null.
 */
package org.talleto.addon.terraform;

import org.talleto.common.addon.Addon;
import org.talleto.fs.FileInfo;
import org.talleto.repo.RepoPath;

public interface TerraformAddon extends Addon {
    default void addTerraformModule(FileInfo fileInfo) {}

    default void addTerraformProvider(FileInfo fileInfo) {
    }

    default void deleteTerraformModule(FileInfo fileInfo) {}

    default void reindexTerraform(String repoKey) {}

    default boolean isTerraformFile(String fileName) { return false; }

    default boolean isTerraformStateFile(String fileName) { return false; }

    /**
     * The default returns null, so callers must check before building a UI model.
     */
    default TerraformMetadataInfo getTerraformMetadataIntoUiModel(RepoPath repoPath) {return null;}

    default String getTerraformStateFileContent(RepoPath repoPath) {return null;}

    default void notifyStateCreation() {}
}
