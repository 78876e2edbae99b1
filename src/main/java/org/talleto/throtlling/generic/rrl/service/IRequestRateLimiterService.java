/*
 * Declares the contract for a request rate limiter: a feature toggle, reading, replacing and
 * removing its configuration, recalculation, per-key permit acquisition with optional exception
 * raising, and nested metrics maps.
 */
package org.talleto.throtlling.generic.rrl.service;

import jakarta.annotation.Nonnull;

import java.util.Map;

import org.talleto.download.RateLimiterException;
import org.talleto.throtlling.generic.rrl.model.IRateLimiterConfig;

public interface IRequestRateLimiterService {
    boolean isFeatureDisabled();
    IRateLimiterConfig getConfig();
    void updateConfig(@Nonnull IRateLimiterConfig configuration);
    void deleteConfig();
    void recalculate();
    void acquirePermit(final String repoKey, final boolean raiseException) throws RateLimiterException;
    Map<String, Map<String, Long>> getMetrics();
}
