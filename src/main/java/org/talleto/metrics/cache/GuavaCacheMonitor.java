package org.talleto.metrics.cache;

import com.google.common.cache.Cache;

/**
 * A cache-wrapper interface that monitors guava caches.
 */
public interface GuavaCacheMonitor {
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
