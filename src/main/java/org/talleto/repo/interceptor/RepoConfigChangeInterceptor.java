package org.talleto.repo.interceptor;

import java.util.List;
import java.util.Map;

import org.talleto.repo.RepoConfigChange;
import org.talleto.repo.RepoDetailsType;

/**
 * Interface for intercepting repository configuration save process.
 */
public interface RepoConfigChangeInterceptor {

    /**
     * Interceptor entry called before saving operation is actually performed.
     *
     * @param repoConfigChanges Repository configuration changes that are about to be saved.
     */
    @Deprecated(since = "7.104.x")
    default void onBeforeSave(Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges)
    {
    }

    /**
     * Interceptor entry called before saving operation is actually performed.
     *
     * @param repoConfigChanges Repository configuration changes that are about to be saved.
     */
    default void onBeforeSave(RepoConfigChanges repoConfigChanges)
    {
        onBeforeSave(repoConfigChanges.getMappedByType());
    }

    /**
     * Interceptor entry called after saving operation was performed.
     *
     * @param repoConfigChanges Repository configuration changes that were performed as part of this save.
     */
    default void onAfterSave(Map<RepoDetailsType, List<RepoConfigChange>> repoConfigChanges)
    {
        onAfterSave(new RepoConfigChanges(repoConfigChanges, false));
    }

    /**
     * Interceptor entry called after saving operation was performed.
     *
     * @param repoConfigChanges Repository configuration changes that were performed as part of this save.
     */
    default void onAfterSave(RepoConfigChanges repoConfigChanges)
    {

    }
}
