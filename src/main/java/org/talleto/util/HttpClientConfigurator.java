/*
 * Fluent builder where each setter changes a shared RequestConfig builder or an HttpClientBuilder
 * seeded from JVM system properties and returns itself for chaining; build() installs the request
 * config as the client's default.
 */
package org.talleto.util;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;

/**
 * Builds an HTTP client with the server's timeouts and retry policy.
 */
public class HttpClientConfigurator {

    private final HttpClientBuilder builder = HttpClientBuilder.create().useSystemProperties();
    private final RequestConfig.Builder requestConfig = RequestConfig.custom();

    /**
     * Timeouts are in milliseconds; any timeout not set keeps RequestConfig's default.
     */
    public HttpClientConfigurator socketTimeout(int millis) {
        requestConfig.setSocketTimeout(millis);
        return this;
    }

    public HttpClientConfigurator connectionTimeout(int millis) {
        requestConfig.setConnectTimeout(millis);
        return this;
    }

    public HttpClientConfigurator noRetry() {
        builder.disableAutomaticRetries();
        return this;
    }

    public CloseableHttpClient build() {
        // Each call makes a new client from the same builders, so later setter calls affect only
        // clients built afterwards.
        return builder.setDefaultRequestConfig(requestConfig.build()).build();
    }
}
