/*
 * Shows a pooling connection manager's totals as MBean attributes. Each getter asks the manager
 * for fresh stats, so the four values are read live and may come from different moments.
 */
package org.talleto.repo.http.mbean;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.pool.PoolStats;

/**
 * The statistics of a remote repository's HTTP connection pool, as an MBean.
 */
public class HTTPConnectionPool implements HTTPConnectionPoolMBean {

    private final PoolingHttpClientConnectionManager connectionManager;

    public HTTPConnectionPool(PoolingHttpClientConnectionManager connectionManager) {
        this.connectionManager = connectionManager;
    }

    private PoolStats stats() {
        // Totals summed over all routes of the pool.
        return connectionManager.getTotalStats();
    }

    @Override
    public int getAvailable() {
        return stats().getAvailable();
    }

    @Override
    public int getLeased() {
        return stats().getLeased();
    }

    @Override
    public int getMax() {
        return stats().getMax();
    }

    @Override
    public int getPending() {
        return stats().getPending();
    }
}
