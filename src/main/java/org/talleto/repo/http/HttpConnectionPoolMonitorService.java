/*
 * Records HTTP connection pools under JMX names through weak references, so registering a pool
 * does not keep it alive. Registering a name a second time replaces the earlier entry, and a
 * reference returns null once its pool is collected.
 */
package org.talleto.repo.http;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.talleto.repo.http.mbean.HTTPConnectionPool;
import org.springframework.stereotype.Service;

@Service
public class HttpConnectionPoolMonitorService {

    private Map<String, WeakReference<HTTPConnectionPool>> poolMap = new HashMap<>();

    public void monitorHttpPool(String jmxName, HTTPConnectionPool httpConnectionPool) {
        poolMap.put(jmxName, new WeakReference<>(httpConnectionPool));
    }

    /**
     * Returns the live internal map rather than a copy, so callers see later registrations.
     */
    public Map<String, WeakReference<HTTPConnectionPool>> getConnectionPools() {
        return poolMap;
    }

}
