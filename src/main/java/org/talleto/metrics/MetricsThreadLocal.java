/*
 * Holds one metadata context per thread: bind wraps the metadata and stores it, the list getter
 * and setter work on that context, and unbind removes it. Before bind or after unbind, the getter
 * returns null and the setter does nothing.
 */
package org.talleto.metrics;

import jakarta.annotation.Nullable;

import java.util.List;

/**
 * Context holder for the Metric data Request, Response content length metadata
 */
public class MetricsThreadLocal {
    private static final ThreadLocal<MetricsThreadLocalContext> context = new ThreadLocal<>();

    private MetricsThreadLocal() {
    }

    public static void bind(MetricsMetadata metadata) {
        context.set(MetricsThreadLocalContext.create(metadata));
    }

    public static void unbind() {
        // Without this call, a reused thread keeps the previous request's context.
        context.remove();
    }

    @Nullable
    public static List<MetricsInfo> getMetricsInfoList() {
        MetricsThreadLocalContext metricsThreadLocalContext = context.get();
        return metricsThreadLocalContext != null ? metricsThreadLocalContext.getMetadata().getMetricsInfoList() : null;
    }

    public static void setMetricsInfoList(List<MetricsInfo> metricsInfoList) {
        MetricsThreadLocalContext metricsThreadLocalContext = context.get();
        if (metricsThreadLocalContext != null) {
            metricsThreadLocalContext.getMetadata().setMetricsInfoList(metricsInfoList);
        }
    }
}
