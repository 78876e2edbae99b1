/*
 * Spring component that serves the artifact-search addon's not-downloaded-since queries by passing
 * every argument unchanged to the injected SearchService and returning its stream as is. It also
 * reports itself as the default implementation.
 */
package org.talleto.addon.search;

import jakarta.annotation.Nullable;

import java.util.Calendar;
import java.util.stream.Stream;

import lombok.NonNull;

import org.talleto.api.search.SearchService;
import org.talleto.api.search.stats.StatsSearchResult;
import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SearchAddonImpl implements ArtifactSearchAddon {

    /**
     * Protected so that subclasses can issue further queries on the same service.
     */
    protected final SearchService searchService;

    @Autowired
    public SearchAddonImpl(@NonNull SearchService searchService) {
        this.searchService = searchService;
    }

    /**
     * Null since or createdBefore values are forwarded as they are, so how a missing bound is
     * treated is decided by SearchService.
     */
    @Override
    public Stream<StatsSearchResult> streamStatsForArtifactsNotDownloadedSince(@Nullable Calendar since,
        @Nullable Calendar createdBefore,
        String... repositories) {
        return searchService.streamStatsForArtifactsNotDownloadedSince(since, createdBefore, repositories);
    }
    @Override
    public Stream<RepoPath> streamArtifactsRepoPathNotDownloadedSince(@Nullable Calendar since,
        @Nullable Calendar createdBefore,
        String... repositories) {
        return searchService.streamArtifactsRepoPathNotDownloadedSince(since, createdBefore, repositories);
    }

    /**
     * The limit and the sortByUpdated flag are forwarded without a default or range check, so a
     * null limit reaches the service.
     */
    @Override
    public Stream<ItemInfo> streamArtifactsItemInfoNotDownloadedSince(@Nullable Calendar since,
                                                 @Nullable Calendar createdBefore, Integer limit,
                                                 boolean sortByUpdated, String... repositories) {
        return searchService.streamArtifactsItemInfoNotDownloadedSince(since, createdBefore, limit, sortByUpdated, repositories);
    }

    /**
     * Returning true marks this as the default, built-in implementation of the addon.
     */
    @Override
    public boolean isDefault() {
        return true;
    }
}
