/*
 * Each constant pairs a system property name with a string default. The getters read System
 * properties on every call and cache nothing, so a changed property counts on the next read.
 * getInt and getLong throw NumberFormatException on non-numeric text. getBoolean is true only for
 * "true" in any letter case, and getList splits on commas.
 */
package org.talleto.common;

import java.util.Arrays;
import java.util.List;

/**
 * Server settings: each is read from the system property {@code artifactory.<name>}, else its default.
 */
public enum ConstantValues {
    asyncEventDispatcherEnabled("false"),
    repoCudJfbusEventsEnabled("false"),
    /**
     * 1048576 bytes is 1 MiB.
     */
    repoCudJfbusEventsMaxPayloadBytes("1048576"),
    uemV2PublisherEnabled("false"),
    jfbusUseOutboxEnabled("false"),
    unifiedEventDispatcherCorePoolSize("4"),
    unifiedEventDispatcherMaxThreads("16"),
    unifiedEventDispatcherKeepAliveTimeoutSecs("60"),
    unifiedEventDispatcherKeepAliveTimeoutMinute("1"),
    unifiedEventDispatcherQueueSize("1000"),
    syncEventDispatcherCorePoolSize("4"),
    syncEventDispatcherMaxThreads("16"),
    syncEventDispatcherKeepAliveTimeoutSecs("60"),
    syncEventDispatcherQueueSize("1000"),
    metricsEnabled("true"),
    cacheMetricsEnabled("true"),
    /**
     * An empty default makes getList return an empty list.
     */
    cacheMetricsIgnoreNames(""),
    cacheMetricsIgnoreClasses(""),
    cacheMetricsIgnorePackages(""),
    consumptionUsageMetricsEnabled("true"),
    dockerPreemptiveAuthOnSmartReposEnabled("true"),
    httpRepoDenyListCacheEvictionTime("60"),
    tenantIdHeaderEnabled("false"),
    aolEnabled("false"),
    /**
     * The two-argument form takes a dotted name, so this is read from
     * artifactory.remoteRepo.customHttpHeaders.enabled.
     */
    remoteRepoCustomHttpHeadersEnabled("remoteRepo.customHttpHeaders.enabled", "true"),
    remoteRepoCustomHttpHeadersMaxCount("remoteRepo.customHttpHeaders.maxCount", "20"),
    remoteRepoCustomHttpHeadersBlockList("remoteRepo.customHttpHeaders.blockList",
            "Authorization,Proxy-Authorization,Host,Cookie,Content-Length,Content-Type,Transfer-Encoding,Connection,Upgrade,TE,Trailer,Keep-Alive,Expect"),
    remoteRepoCustomHttpHeadersWhitelist("remoteRepo.customHttpHeaders.whitelist", ""),
    remoteRepoCustomHttpHeadersBlockedPrefixes("remoteRepo.customHttpHeaders.blockedPrefixes", "x-jfrog-,x-artifactory-,proxy-,sec-");

    private final String propertyName;
    private final String defaultValue;

    ConstantValues(String defaultValue) {
        // name() is the constant's Java name, e.g. artifactory.metricsEnabled.
        this.propertyName = "artifactory." + name();
        this.defaultValue = defaultValue;
    }

    ConstantValues(String name, String defaultValue) {
        this.propertyName = "artifactory." + name;
        this.defaultValue = defaultValue;
    }

    public String getString() {
        // Every default is non-null, so this never returns null.
        return System.getProperty(propertyName, defaultValue);
    }

    public boolean getBoolean() {
        // Trimming lets " true " parse as true.
        return Boolean.parseBoolean(getString().trim());
    }

    public int getInt() {
        // For example "16" gives 16, while "16x" throws NumberFormatException.
        return Integer.parseInt(getString().trim());
    }

    public long getLong() {
        return Long.parseLong(getString().trim());
    }

    public List<String> getList() {
        String value = getString();
        // Items are trimmed and empty middle items stay: "Host, Cookie" gives [Host, Cookie], and
        // "a,,b" gives [a, "", b]. A blank value such as "  " gives an empty list.
        return value.isBlank() ? List.of() : Arrays.stream(value.split(",")).map(String::trim).toList();
    }
}
