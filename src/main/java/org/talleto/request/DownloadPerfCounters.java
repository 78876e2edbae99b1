package org.talleto.request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Performance counters of a download request: the time it waited on each external service.
 */
public class DownloadPerfCounters {

    private final Map<String, Long> externalWaitTimes = new ConcurrentHashMap<>();

    public void addExternalWaitTime(String targetService, long waitMs) {
        externalWaitTimes.merge(targetService, waitMs, Long::sum);
    }
}
