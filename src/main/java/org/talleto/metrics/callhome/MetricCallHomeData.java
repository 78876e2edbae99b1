/*
 * Pairs an event identifier and its data model with the histogram and metrics collaborator for
 * that event.
 */
package org.talleto.metrics.callhome;

import com.codahale.metrics.Histogram;

import jakarta.annotation.Nonnull;

public class MetricCallHomeData {
    public final String dataId;
    public final CallHomeDataModel callHomeDataModel;
    private final CallHomeMetrics metrics;
    private final Histogram histogram;

    public MetricCallHomeData(@Nonnull String dataId, @Nonnull CallHomeDataModel callHomeDataModel, CallHomeMetrics callHomeMetrics, @Nonnull Histogram histogram) {
        this.dataId = dataId;
        this.callHomeDataModel = callHomeDataModel;
        this.histogram = histogram;
        this.metrics = callHomeMetrics;
    }

    /**
     * Returns the stored instance itself, so updates through it affect the histogram this object
     * holds.
     */
    public Histogram getHistogram() {
        return histogram;
    }
}
