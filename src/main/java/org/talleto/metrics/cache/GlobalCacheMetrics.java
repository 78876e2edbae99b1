package org.talleto.metrics.cache;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.cache.Cache;

import io.micrometer.core.instrument.Metrics;

import java.util.List;

import lombok.experimental.UtilityClass;

import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;

/**
 * Entry point class to register the Artifactory caches to the global meter registry.
 * Used with guava and caffeine caches.
 *
 */
@UtilityClass
public class GlobalCacheMetrics {
    public static final GuavaCacheMonitor GLOBAL_GUAVA_MONITOR = createGlobalGuavaMonitor();
    public static final CaffeineCacheMonitor GLOBAL_CAFFEINE_MONITOR = createGlobalCaffeineMonitor();

    @VisibleForTesting
    static SimpleGuavaCacheMonitor createGlobalGuavaMonitor() {
        if (!ArtifactoryHome.isBound()) {
            return new SimpleGuavaCacheMonitor(Metrics.globalRegistry,
                    true, // disabled
                    List.of(), // caches
                    List.of(), // classes
                    List.of()); // packages
        }
        return new SimpleGuavaCacheMonitor(Metrics.globalRegistry,
                // Cache monitoring is disabled if it was disabled with the related flags
                !ConstantValues.metricsEnabled.getBoolean() || !ConstantValues.cacheMetricsEnabled.getBoolean(),
                ConstantValues.cacheMetricsIgnoreNames.getList(),
                ConstantValues.cacheMetricsIgnoreClasses.getList(),
                ConstantValues.cacheMetricsIgnorePackages.getList());
    }

    @VisibleForTesting
    static SimpleCaffeineCacheMonitor createGlobalCaffeineMonitor() {
        if (!ArtifactoryHome.isBound()) {
            return new SimpleCaffeineCacheMonitor(Metrics.globalRegistry,
                    true, // disabled
                    List.of(), // caches
                    List.of(), // classes
                    List.of()); // packages
        }
        return new SimpleCaffeineCacheMonitor(Metrics.globalRegistry,
                // Cache monitoring is disabled if it was disabled with the related flags
                !ConstantValues.metricsEnabled.getBoolean() || !ConstantValues.cacheMetricsEnabled.getBoolean(),
                ConstantValues.cacheMetricsIgnoreNames.getList(),
                ConstantValues.cacheMetricsIgnoreClasses.getList(),
                ConstantValues.cacheMetricsIgnorePackages.getList());
    }

    /**
     * Wrap the given guava cache and register it
     *
     * @param cache The cache to monitor
     * @param cacheName The cache name
     * @param ownerClass The class to which this cache belongs
     * @return True if the cache was registered, otherwise false
     */
    public static <K, V, C extends Cache<K, V>> boolean monitorGuava(C cache, String cacheName, Class<?> ownerClass) {
        return GLOBAL_GUAVA_MONITOR.monitor(cache, cacheName, ownerClass);
    }

    /**
     * Wrap the given caffeine cache and register it
     *
     * @param cache The cache to monitor
     * @param cacheName The cache name
     * @param ownerClass The class to which this cache belongs
     * @return True if the cache was registered, otherwise false
     */
    public static <K, V, C extends com.github.benmanes.caffeine.cache.Cache<K, V>> boolean monitorCaffeine(
            C cache, String cacheName, Class<?> ownerClass) {
        return GLOBAL_CAFFEINE_MONITOR.monitor(cache, cacheName, ownerClass);
    }
}
