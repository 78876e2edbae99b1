/*
 * Abstracts a semaphore with non-blocking or timed permit acquisition and permit release.
 */
package org.talleto.addon.ha.semaphore;

import java.util.concurrent.TimeUnit;

public interface SemaphoreWrapper {

    boolean tryAcquire();

    boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException;

    void release();
}
