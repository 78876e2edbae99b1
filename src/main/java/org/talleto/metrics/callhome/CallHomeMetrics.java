package org.talleto.metrics.callhome;

import com.codahale.metrics.Histogram;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.UniformReservoir;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.concurrent.ConcurrentMap;

import lombok.extern.slf4j.Slf4j;

import org.talleto.common.home.ArtifactoryHome;
import org.talleto.metrics.MetricsSenderListener;
import org.springframework.stereotype.Service;

@Slf4j
@Service
public class CallHomeMetrics implements MetricsSenderListener {

    static final int DEFAULT_MAX_CALLS_TO_TRACK = 100;

    /**
     * Metrics registry instance. Thread safe.
     * Holds the histograms / timers for all registered events.
     */
    private final MetricRegistry metrics = new MetricRegistry();

    /**
     * Holds the tracked call home data by data id; evicted entries drop their histogram from the registry.
     */
    private final Cache<String, MetricCallHomeData> callHomeData;

    private long traceStartTime = System.currentTimeMillis();

    public CallHomeMetrics() {
        this(ArtifactoryHome.get().getSysConfig().getInt("artifactory.callhome.maxCallsToTrack", DEFAULT_MAX_CALLS_TO_TRACK));
    }

    /**
     * Create a new callhome instance
     * @param maxTrackedCalls Maximum number of unique calls callhome should track
     */
    public CallHomeMetrics(int maxTrackedCalls) {
        // Once more than maxTrackedCalls data ids are tracked, evicted entries drop their
        // histogram from the registry, which keeps registry and map in step. invalidateAll in
        // reset also fires this listener.
        this.callHomeData = CacheBuilder.newBuilder()
            .maximumSize(maxTrackedCalls)
            .concurrencyLevel(8)
            .removalListener(notification -> metrics.remove(((MetricCallHomeData) notification.getValue()).dataId))
            .build();
    }

    /**
     * Returns the metrics registry backing callhome data. Safe to traverse.
     * @return Underlying metrics registry
     */
    public MetricRegistry getMetricsRegistry() {
        return metrics;
    }

    public long getTraceStartTime() {
        return traceStartTime;
    }

    /**
     * Send metric interface, creates a new data id for every unique combination of call properties
     *
     * @param callHomeDataModel The call data to record
     */
    @Override
    public void send(CallHomeDataModel callHomeDataModel) {
        String dataId = getUniqueDataIDForCall(callHomeDataModel);
        // The histogram is registered inside computeIfAbsent, so a data id registers at most once
        // while its entry is tracked.
        MetricCallHomeData metricCallHomeData = callHomeData.asMap().computeIfAbsent(dataId, s -> new MetricCallHomeData(
            dataId,
            callHomeDataModel,
            this,
            metrics.register(dataId, new Histogram(new UniformReservoir()))
        ));
        // Because the data id is built first, a call without an action still gets an entry and a
        // histogram.
        if (null == callHomeDataModel.getAction()) {
            // Calls without an action are tracked but not measured
            return;
        }
        // Uploads record the request size and all other actions record the response size. A null
        // length leaves the histogram unchanged.
        if (callHomeDataModel.getAction().equalsIgnoreCase("upload")) {
            if (callHomeDataModel.getRequestContentLength() != null) {
                metricCallHomeData.getHistogram().update(callHomeDataModel.getRequestContentLength());
            }
        } else if (callHomeDataModel.getResponseContentLength() != null) {
            metricCallHomeData.getHistogram().update(callHomeDataModel.getResponseContentLength());
        }
    }

    /**
     * Every unique combination of service, packageType, repoType, tool, action and status family gets its own
     * data id, and with it its own histogram.
     *
     * @param callHomeDataModel DataModel instance passed through send method
     * @return String containing dataId
     */
    private String getUniqueDataIDForCall(CallHomeDataModel callHomeDataModel) {
        // Null fields appear as the text "null" in the id. For example, a call with no tool gives
        // "svc_pkg_repo_null_download_fam".
        return callHomeDataModel.getService() + "_" +
            callHomeDataModel.getPackageType() + "_" +
            callHomeDataModel.getRepoType() + "_" +
            callHomeDataModel.getTool() + "_" +
            callHomeDataModel.getAction() + "_" +
            callHomeDataModel.getStatusFamily();
    }

    /**
     * Returns a live view of the call home data. Safe to traverse.
     * @return Underlying map of call home data
     */
    public ConcurrentMap<String, MetricCallHomeData> getCallHomeData() {
        return callHomeData.asMap();
    }

    /**
     * Reset callhome
     */
    public void reset() {
        log.debug("Resetting call home metrics");
        // Registry names are removed first, so the removal listener fired by invalidateAll finds
        // nothing left to remove.
        metrics.getNames().forEach(metrics::remove);
        callHomeData.invalidateAll();
        this.traceStartTime = System.currentTimeMillis();
    }
}
