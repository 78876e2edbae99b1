/*
 * Contract for a keyed store of pooling HTTP connection managers, each stored under a unique
 * string key, with count, lookup, removal and iteration over stored managers.
 */
package org.talleto.repo.http;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * A holder for {@link PoolingHttpClientConnectionManager}
 */
public interface ConnectionManagersHolder {

    long size();

    void put(String uniqueKey, PoolingHttpClientConnectionManager connectionManager);

    PoolingHttpClientConnectionManager get(String uniqueKey);

    void remove(String uniqueKey);

    Iterable<PoolingHttpClientConnectionManager> values();


}
