/*
 * Holds thread-safe counters for query rate limiting over a reporting interval. Writers add to or
 * set atomic values, and every getter returns the current value and resets it to zero, so each
 * read consumes that interval's data.
 */
package org.talleto.throtlling.qrl.model;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class QueryRateLimiterMetrics {
    private final AtomicLong totalPermits = new AtomicLong(0L);
    private final AtomicLong totalQueries = new AtomicLong(0L);
    private final AtomicLong totalSlowedDownMillis = new AtomicLong(0L);
    private final AtomicLong totalSlowedDownByTimeMillis = new AtomicLong(0L);
    private final AtomicInteger totalSlowedDownPercentage = new AtomicInteger(0);
    private final AtomicInteger totalSlowedDownByTimePercentage = new AtomicInteger(0);
    private final AtomicLong totalChargedQueryTime = new AtomicLong(0L);

    public void setTotalPermits(long totalPermits) {
        this.totalPermits.set(totalPermits);
    }

    /**
     * Reading is destructive: a second call with no set in between returns 0, so each getter
     * should be called once per collection cycle.
     */
    public long getTotalPermits() {
        return this.totalPermits.getAndSet(0L);
    }

    public void incrementTotalQueries() {
        this.totalQueries.incrementAndGet();
    }

    public long getTotalQueries() {
        return this.totalQueries.getAndSet(0L);
    }

    public void addTotalSlowedDownMillis(long totalSlowedDownMillis) {
        this.totalSlowedDownMillis.addAndGet(totalSlowedDownMillis);
    }

    public void addTotalSlowedDownByTimeMillis(long totalSlowedDownTimeMillis) {
        this.totalSlowedDownByTimeMillis.addAndGet(totalSlowedDownTimeMillis);
    }

    /**
     * The int query time is widened into the long total; for example, adding 150 and then 250
     * yields 400 on the next read.
     */
    public void addTotalChargedQueryTime(int queryTime) {
        this.totalChargedQueryTime.addAndGet(queryTime);
    }

    public long getTotalChargedQueryTime() {
        return totalChargedQueryTime.getAndSet(0);
    }

    public long getTotalSlowedDownByTimeQuotaMillis() {
        return totalSlowedDownByTimeMillis.getAndSet(0);
    }

    public long getTotalSlowedDownMillis() {
        return totalSlowedDownMillis.getAndSet(0);
    }

    public void setTotalSlowedDownPercentage(int totalSlowedDownPercentage) {
        this.totalSlowedDownPercentage.set(totalSlowedDownPercentage);
    }

    public void setTotalSlowedDownByTimePercentage(int totalSlowedDownTimePercentage) {
        this.totalSlowedDownByTimePercentage.set(totalSlowedDownTimePercentage);
    }

    /**
     * Stored as an int but returned widened to long; because of the reset to 0, a percentage set
     * once is reported only on the first read after it.
     */
    public long getTotalSlowedDownByTimePercentage() {
        return totalSlowedDownByTimePercentage.getAndSet(0);
    }

    public long getTotalSlowedDownPercentage() {
        return totalSlowedDownPercentage.getAndSet(0);
    }
}
