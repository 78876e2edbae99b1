package org.talleto.repo;

import java.util.List;

/**
 * FullSync response for RTFS.
 *
 * @param resultPaths List of paths that were fullsynced.
 */
public record FullSyncRtfsResponse(String message, List<String> resultPaths) {
    public FullSyncRtfsResponse(String message) {
        this(message, List.of());
    }
}
