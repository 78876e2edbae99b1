/*
 * Contract for search rate limiting: one method decides whether a servlet request needs limiting,
 * and the other runs the request's work as a callback under that limit.
 */
package org.talleto.throtlling.search.service;

import jakarta.annotation.Nonnull;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/**
 * Service interface for search rate limiting
 */
public interface SearchRateLimiterService {

    boolean isSearchLimitingNeeded(@Nonnull HttpServletRequest request);
    void wrapRequestWithSearchLimit(@Nonnull HttpServletRequest request, @Nonnull SearchLimitRunnable runnable) throws ServletException, IOException;

}
