/*
 * Contract for adding and removing connection managers by key, reporting the monitor thread's
 * state (possibly null), stopping, and counting managers.
 */
package org.talleto.repo.http;

import jakarta.annotation.Nullable;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public interface IdleConnectionMonitorService {
    void add(String uniqueKey, PoolingHttpClientConnectionManager connectionManager);

    @Nullable
    Thread.State getStatus();

    void remove(final String uniqueKey);

    void stop();

    long getManagerSize();
}
