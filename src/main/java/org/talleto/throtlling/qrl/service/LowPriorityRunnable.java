/*
 * Callback for low-priority work that may throw servlet or I/O exceptions.
 */
package org.talleto.throtlling.qrl.service;

import jakarta.servlet.ServletException;

import java.io.IOException;

@FunctionalInterface
public interface LowPriorityRunnable {
    void run() throws ServletException, IOException;
}
