/*
 * Extends the generic rate limiter configuration contract with two query-specific operations:
 * collecting metrics, and running a servlet request's work under low priority through a
 * LowPriorityRunnable callback. That method declares the same servlet and I/O exceptions as the
 * callback.
 */
package org.talleto.throtlling.qrl.service;

import jakarta.annotation.Nonnull;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import org.talleto.throtlling.common.model.RateLimiterConfig;
import org.talleto.throtlling.common.service.IRateLimiterConfigService;

/**
 * Query rate limiter configuration service interface
 */
public interface QueryRateLimiterService extends IRateLimiterConfigService {

    /**
     * Shared string constant visible to every implementation and caller of this interface.
     */
    String AVOID_QRL_LOW_PRIORITY = "avoid-query-rate-limiter-low-priority";

    @Override
    boolean isFeatureDisabled();

    @Override
    RateLimiterConfig getConfig();

    @Override
    void updateConfig(@Nonnull RateLimiterConfig config);

    @Override
    void deleteConfig();

    @Override
    void recalculate();

    void collectMetrics();

    void wrapRequestWithLowPriority(@Nonnull HttpServletRequest request, @Nonnull LowPriorityRunnable runnable) throws ServletException, IOException;
}
