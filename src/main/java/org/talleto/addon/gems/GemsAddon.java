/*
 * Declares the gems addon operations; the reindex and repo-init hooks carry the Async annotation,
 * and the other two have do-nothing defaults.
 */
package org.talleto.addon.gems;

import org.talleto.async.Async;
import org.talleto.common.addon.Addon;

public interface GemsAddon extends Addon {

    @Async
    void reindexAsync(String newIndexerId);

    @Async(delayUntilAfterCommit = true, authenticateAsSystem = true)
    void afterRepoInit(String repoKey);

    /**
     * Returns null unless an implementation overrides it, so callers must handle null.
     */
    default ArtifactGemsInfo getGemsInfo(String repoKey, String path) {
        return null;
    }

    default void versionsReindex(String repoKey) {
        // Do nothing
    }
}
