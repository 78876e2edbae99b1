package org.talleto.metrics.cache;

import com.github.benmanes.caffeine.cache.Cache;

/**
 * A cache-wrapper interface that monitors Caffeine caches.
 */
public interface CaffeineCacheMonitor {
    /**
     * Wrap the given cache and register it
     *
     * @param cache The cache to monitor
     * @param cacheName The cache name
     * @param ownerClass The class to which this cache belongs
     * @return True if the cache was registered, otherwise false
     */
    boolean monitor(Cache<?, ?> cache, String cacheName, Class<?> ownerClass);
}
