/*
 * Covers cache and client metrics. GlobalCacheMetrics registers Guava and Caffeine caches as
 * cache.size gauges in the global Micrometer registry unless system properties ignore them by name
 * or package. The simple monitors do the same against their own registry, with a disabled flag and
 * ignore lists. CacheMonitorUtils.shouldIgnore holds the name, class and package rules both kinds
 * use. The file also covers ExternalClientsServiceMetrics, which times outbound requests with tags
 * taken from MDC, and MetricsUtil, which builds Metric objects.
 */
package org.talleto.metrics;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.cache.CacheBuilder;
import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;
import io.micrometer.core.instrument.Timer;
import io.micrometer.core.instrument.simple.SimpleMeterRegistry;
import org.jfrog.metrics.model.Metric;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.MDC;
import org.talleto.TestContexts;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.metrics.cache.CacheMonitorUtils;
import org.talleto.metrics.cache.GlobalCacheMetrics;
import org.talleto.metrics.cache.SimpleCaffeineCacheMonitor;
import org.talleto.metrics.cache.SimpleGuavaCacheMonitor;
import org.talleto.spring.ArtifactoryApplicationContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CacheAndClientMetricsTest {

    @Test
    void globalMonitorsRegisterCachesUnlessIgnored(@TempDir File home) {
        ArtifactoryHome.bind(new ArtifactoryHome(home));
        // "noisy" ignores by cache name and "java" ignores any owning class in java or a package
        // under it.
        System.setProperty("artifactory.cacheMetricsIgnoreNames", "noisy");
        System.setProperty("artifactory.cacheMetricsIgnorePackages", "java");
        SimpleMeterRegistry registry = new SimpleMeterRegistry();
        // Adding the registry to the global composite makes the gauges the global monitors create
        // visible here, and removing it in finally keeps it out of later tests.
        Metrics.addRegistry(registry);
        try {
            assertTrue(GlobalCacheMetrics.monitorGuava(CacheBuilder.newBuilder().build(), "guava-repos", getClass()));
            assertTrue(GlobalCacheMetrics.monitorCaffeine(Caffeine.newBuilder().build(), "caffeine-repos", getClass()));
            assertFalse(GlobalCacheMetrics.monitorGuava(CacheBuilder.newBuilder().build(), "noisy", getClass()));
            // HashMap sits in java.util, which is under the ignored "java" package, so the cache
            // is not registered.
            assertFalse(GlobalCacheMetrics.monitorCaffeine(Caffeine.newBuilder().build(), "maps", HashMap.class));
            assertNotNull(registry.find("cache.size").tag("cache", "guava-repos").gauge());
            assertNotNull(registry.find("cache.size").tag("cache", "caffeine-repos").gauge());
            // Exactly two gauges exist, which shows the two ignored caches registered nothing.
            assertEquals(2, registry.find("cache.size").gauges().size());
        } finally {
            Metrics.removeRegistry(registry);
            System.clearProperty("artifactory.cacheMetricsIgnoreNames");
            System.clearProperty("artifactory.cacheMetricsIgnorePackages");
        }
    }

    @Test
    void simpleMonitorsSkipWhenDisabledOrWithoutCache() {
        SimpleMeterRegistry registry = new SimpleMeterRegistry();
        // The monitor starts disabled, so the first monitor call returns false without registering
        // anything.
        SimpleGuavaCacheMonitor guava = new SimpleGuavaCacheMonitor(registry, true, List.of(), List.of(), List.of());
        assertFalse(guava.monitor(CacheBuilder.newBuilder().build(), "off", getClass()));
        guava.setDisabled(false);
        // Even when enabled, a null cache is refused with false rather than an exception.
        assertFalse(guava.monitor(null, "missing", getClass()));
        assertTrue(guava.monitor(CacheBuilder.newBuilder().build(), "on", getClass()));
        // The second list ignores by class name; the simple name of this test class matches
        // getClass() below.
        SimpleCaffeineCacheMonitor caffeine = new SimpleCaffeineCacheMonitor(registry, false, List.of(),
                List.of("CacheAndClientMetricsTest"), List.of());
        assertFalse(caffeine.monitor(Caffeine.newBuilder().build(), "by-class", getClass()));
        // Of all the caches offered to both monitors, only "on" ended up as a gauge.
        assertEquals(Set.of("on"), registry.find("cache.size").gauges().stream()
                .map(g -> g.getId().getTag("cache")).collect(java.util.stream.Collectors.toSet()));
    }

    @Test
    void ignoreRulesGoByNameClassAndPackageHierarchy() {
        Set<String> none = Set.of();
        // The arguments are name, owning class, packages, classes and names. A class matches by
        // full or simple name, and a package matches the class's own package or any parent of it.
        assertTrue(CacheMonitorUtils.shouldIgnore("c", String.class, none, none, Set.of("c")));
        assertTrue(CacheMonitorUtils.shouldIgnore("c", String.class, none, Set.of("java.lang.String"), none));
        assertTrue(CacheMonitorUtils.shouldIgnore("c", String.class, none, Set.of("String"), none));
        assertTrue(CacheMonitorUtils.shouldIgnore("c", HashMap.class, Set.of("java"), none, none));
        assertTrue(CacheMonitorUtils.shouldIgnore("c", HashMap.class, Set.of("java.util"), none, none));
        // A child package such as java.util.concurrent does not cover java.util.HashMap, and "jav"
        // is not a partial-prefix match.
        assertFalse(CacheMonitorUtils.shouldIgnore("c", HashMap.class, Set.of("java.util.concurrent", "jav"), none, none));
        assertFalse(CacheMonitorUtils.shouldIgnore("c", HashMap.class, none, none, none));
    }

    @Test
    void externalRequestsAreTimedByTargetGroupAndPackage(@TempDir File home) {
        SimpleMeterRegistry registry = new SimpleMeterRegistry();
        // Registering this registry as the meterRegistry bean is what makes the recorded timers
        // appear in it.
        try (ArtifactoryApplicationContext context = TestContexts.start(home,
                c -> c.registerBean("meterRegistry", MeterRegistry.class, () -> registry))) {
            // The group and package tags on the timer come from these MDC entries.
            MDC.put("act.group", "download");
            MDC.put("act.pkg", "npm");
            ExternalClientsServiceMetrics.recordRequest(ExternalClientsServiceMetrics.TARGET_REMOTE, 40);
            // The negative latency still counts as a request but adds 0 ms, so the count is 2 and
            // the total is 40.
            ExternalClientsServiceMetrics.recordRequest(ExternalClientsServiceMetrics.TARGET_REMOTE, -5);

            Timer timer = registry.find("http.external.requests")
                    .tags("target", "remote", "group", "download", "package", "npm").timer();
            assertEquals(2, timer.count());
            assertEquals(40, timer.totalTime(TimeUnit.MILLISECONDS), "a negative latency counts as 0");
        } finally {
            // MDC is cleared even when an assertion fails, so these tags do not reach other tests.
            MDC.clear();
        }
    }

    @Test
    void metricsUtilBuildsMetricsWithAndWithoutLabels() {
        List<Metric> metrics = new ArrayList<>();
        // A metric added without labels gets an empty label map, as the comparison below requires.
        MetricsUtil.addMetricToList(metrics, "jfrt_requests", Metric.MetricType.counter, "requests", 3);
        MetricsUtil.addMetricWithLabelsToList(metrics, Map.of("repo", "libs"), "jfrt_size", Metric.MetricType.gauge,
                "size", 2.5);
        assertEquals(Metric.builder().name("jfrt_requests").type(Metric.MetricType.counter).labels(Map.of())
                .description("requests").value(3).build(), metrics.get(0));
        assertEquals(Map.of("repo", "libs"), metrics.get(1).getLabels());
        assertEquals(2.5, metrics.get(1).getValue());
    }
}
