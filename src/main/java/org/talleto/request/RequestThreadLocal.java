/*
 * Keeps one DownloadPerfCounters per thread, made only when a caller asks for it.
 */
package org.talleto.request;

import lombok.experimental.UtilityClass;

/**
 * Holds the current request's counters for the thread that serves it.
 */
@UtilityClass
public class RequestThreadLocal {

    private static final ThreadLocal<DownloadPerfCounters> DOWNLOAD_PERF_COUNTERS = new ThreadLocal<>();

    public static DownloadPerfCounters getDownloadPerfCounters(boolean createIfMissing) {
        DownloadPerfCounters counters = DOWNLOAD_PERF_COUNTERS.get();
        // Callers passing false get null on a thread where no counters were made yet.
        if (counters == null && createIfMissing) {
            counters = new DownloadPerfCounters();
            DOWNLOAD_PERF_COUNTERS.set(counters);
        }
        return counters;
    }
}
