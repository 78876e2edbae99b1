package org.talleto.throtlling.common.service;

import jakarta.annotation.Nonnull;

import org.talleto.throtlling.common.model.RateLimiterConfig;

/**
 * Common service for rate limiter configuration.
 */
public interface IRateLimiterConfigService {

    /**
     * Check if the specific feature is disabled.
     */
    boolean isFeatureDisabled();

    /**
     * Get config.
     *
     * @return the configuration
     */
    RateLimiterConfig getConfig();

    /**
     * Updates the current configuration with the provided one.
     *
     * @param newConfig the new configuration to set, must not be null
     */
    void updateConfig(@Nonnull RateLimiterConfig newConfig);

    /**
     * Delete configuration.
     */
    void deleteConfig();

    /**
     * Recalculate all rate limits.
     */
    void recalculate();
}
