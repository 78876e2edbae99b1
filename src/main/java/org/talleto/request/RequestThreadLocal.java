package org.talleto.request;

/**
 * Holds the current request's counters for the thread that serves it.
 */
public final class RequestThreadLocal {

    private static final ThreadLocal<DownloadPerfCounters> DOWNLOAD_PERF_COUNTERS = new ThreadLocal<>();

    private RequestThreadLocal() {
    }

    public static DownloadPerfCounters getDownloadPerfCounters(boolean createIfMissing) {
        DownloadPerfCounters counters = DOWNLOAD_PERF_COUNTERS.get();
        if (counters == null && createIfMissing) {
            counters = new DownloadPerfCounters();
            DOWNLOAD_PERF_COUNTERS.set(counters);
        }
        return counters;
    }
}
