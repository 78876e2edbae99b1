/*
 * Decides, cache by cache, whether a Guava cache gets its statistics registered with a Micrometer
 * registry. The ignore lists given at construction are copied into sets, and the disabled flag can
 * be toggled later through its setter. Each call to monitor checks the cache, the flag and the
 * ignore rules before binding the cache to the registry.
 */
package org.talleto.metrics.cache;

import com.google.common.cache.Cache;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.binder.cache.GuavaCacheMetrics;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

/**
 * A cache-wrapper class that monitors guava caches.
 */
@Slf4j
public class SimpleGuavaCacheMonitor implements GuavaCacheMonitor {

    @Getter
    protected MeterRegistry meterRegistry;
    @Getter @Setter
    protected boolean disabled;
    @Getter
    protected final Set<String> packagesToIgnore = new HashSet<>();
    @Getter
    protected final Set<String> classesToIgnore = new HashSet<>();
    @Getter
    protected final Set<String> cachesToIgnore = new HashSet<>();

    public SimpleGuavaCacheMonitor(MeterRegistry meterRegistry, boolean disabled,
                                   Collection<String> ignoreCaches,
                                   Collection<String> ignoreClasses,
                                   Collection<String> ignorePackages) {
        this.meterRegistry = meterRegistry;
        this.disabled = disabled;
        // A null collection for any ignore argument makes addAll throw NullPointerException, and
        // duplicate names in a list are merged by the set.
        this.packagesToIgnore.addAll(ignorePackages);
        this.classesToIgnore.addAll(ignoreClasses);
        this.cachesToIgnore.addAll(ignoreCaches);
    }

    @Override
    public boolean monitor(Cache<?, ?> cache, String cacheName, Class<?> ownerClass) {
        // Skips a null cache, a disabled monitor, or any cache the ignore check matches. Because
        // disabled is read on each call, toggling it affects only later calls, and caches bound
        // earlier stay registered.
        if (cache != null && !disabled && !CacheMonitorUtils.shouldIgnore(cacheName, ownerClass, packagesToIgnore, classesToIgnore, cachesToIgnore)) {
            GuavaCacheMetrics.monitor(meterRegistry, cache, cacheName);
            return true;
        }
        // The skip is logged at debug level and reported by returning false, so callers can tell
        // the cache was not bound.
        log.debug("Skip monitoring the {} Guava cache (owner class={}).", cacheName, ownerClass);
        return false;
    }
}
