/*
 * Functional interface for a no-argument, no-result action that may throw ServletException or
 * IOException.
 */
package org.talleto.throtlling.search.service;

import jakarta.servlet.ServletException;

import java.io.IOException;

/**
 * Runnable interface for search limiting
 */
@FunctionalInterface
public interface SearchLimitRunnable {
    /**
     * Declaring both checked exceptions lets lambdas throw them without wrapping.
     */
    void run() throws ServletException, IOException;
}
