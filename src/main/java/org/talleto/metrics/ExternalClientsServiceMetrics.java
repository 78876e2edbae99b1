/*
 * Records the latency of one outbound request to an external service as a timer in the
 * application's MeterRegistry. The timer is tagged with the target and with the current activity's
 * group and package. The same latency is also added to the current thread's download performance
 * counters when those exist.
 */
package org.talleto.metrics;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.concurrent.TimeUnit;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.talleto.activity.CurrentActivity;
import org.talleto.api.context.ContextHelper;
import org.talleto.request.DownloadPerfCounters;
import org.talleto.request.RequestThreadLocal;

@Slf4j
@UtilityClass
public class ExternalClientsServiceMetrics {

    private static final String METRIC_NAME = "http.external.requests";

    public static final String TARGET_REMOTE = "remote";

    public static void recordRequest(String targetService, long latencyMs) {
        MeterRegistry registry = ContextHelper.get().beanForType(MeterRegistry.class);
        String group = CurrentActivity.GROUP.get("");
        String packageType = CurrentActivity.PACKAGE.get("");

        // Negative latencies are logged and clamped to zero, so neither the timer nor the
        // per-thread wait total can be reduced.
        if (latencyMs < 0) {
            log.warn("Negative latency provided for external service request: {} ms", latencyMs);
            latencyMs = 0;
        }

        // Micrometer returns the same timer for an identical name and tag set, so each (target,
        // group, package) combination builds up its own series.
        registry.timer(
                        METRIC_NAME,
                        "target", targetService,
                        "group", group,
                        "package", packageType
                )
                .record(latencyMs, TimeUnit.MILLISECONDS);

        // Add to download perf counters for wait time tracking
        DownloadPerfCounters downloadPerfCounters = RequestThreadLocal.getDownloadPerfCounters(true);
        // When no counters object is returned, only the registry is updated.
        if (downloadPerfCounters != null) {
            downloadPerfCounters.addExternalWaitTime(targetService, latencyMs);
        }
    }
}
