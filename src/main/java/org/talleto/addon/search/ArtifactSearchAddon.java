package org.talleto.addon.search;

import jakarta.annotation.Nullable;

import java.util.Calendar;
import java.util.stream.Stream;

import org.talleto.api.search.stats.StatsSearchResult;
import org.talleto.common.addon.Addon;
import org.talleto.fs.ItemInfo;
import org.talleto.repo.RepoPath;

public interface ArtifactSearchAddon extends Addon {

    Stream<StatsSearchResult> streamStatsForArtifactsNotDownloadedSince(@Nullable Calendar notDownloadedSince,
        @Nullable Calendar notCreatedAfter,
        String... repositories);


    /**
     * return RepoPath of artifacts that have not been downloaded since the given date and created before the given
     * date
     *
     * @param notDownloadedSince the date since which the artifacts have not been downloaded (can be null)
     * @param notCreatedAfter    the date before which the artifacts were created (can be null)
     * @param repositories       the repositories to search in
     * @return stream of RepoPaths
     */
    Stream<RepoPath> streamArtifactsRepoPathNotDownloadedSince(@Nullable Calendar notDownloadedSince,
                                                 @Nullable Calendar notCreatedAfter,
                                                 String... repositories);
    /**
     * return ItemInfos of artifacts that have not been downloaded since the given date and created before the given
     * date
     *
     * @param notDownloadedSince the date since which the artifacts have not been downloaded (can be null)
     * @param notCreatedAfter    the date before which the artifacts were created (can be null)
     * @param repositories       the repositories to search in
     * @return stream of ItemInfos
     */
    Stream<ItemInfo> streamArtifactsItemInfoNotDownloadedSince(@Nullable Calendar notDownloadedSince,
                                                 @Nullable Calendar notCreatedAfter, Integer limit,
                                                 boolean sortByUpdated,
        String... repositories);
}
