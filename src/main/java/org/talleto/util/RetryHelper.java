/*
 * Runs an operation repeatedly until a stop condition reports true or the attempt limit is
 * reached, sleeping a fixed interval between attempts. Each attempt first runs the operation and
 * then checks the condition. An exception from either one is logged as a warning and treated as a
 * failed attempt, so it is never propagated. Messages are written only when both a logger and a
 * description are set. The nested builder's build validates the limits before constructing an
 * instance.
 */
package org.talleto.util;

import java.util.function.BooleanSupplier;

import lombok.Builder;
import lombok.NonNull;

import org.slf4j.Logger;

/**
 * Some operations may need retry/polling, And all retry/polling
 * need logging and retry handling this class is a helper to do that.
 * For example:
 * <pre>
 * {@code
 * RetryHelper builder = RetryHelper.builder()
 *                     .maxRetries(60)
 *                     .retryIntervalMillis(3000)
 *                     .logger(log)
 *                     .description("Starting binary store service")
 *                     .operation(() -> System.out.println("Waiting for service to become ready"))
 *                     .stopCondition(() -> System.currentTimeMillis() % 2 == 0)
 *                     .build();
 *             boolean success = builder.execute();
 * }
 * </pre>
 */
@Builder
public class RetryHelper {

    private final int maxRetries;
    private final long retryIntervalMillis;
    @NonNull
    private final Runnable operation;
    @NonNull
    private final BooleanSupplier stopCondition;
    private final Logger logger;
    private final String description;

    /**
     * Executes the operation with retries.
     *
     * @return true if the stop condition is met within retries, false otherwise
     */
    public boolean execute() {
        // Attempts are numbered from 1 so messages read like "3/60", and with maxRetries 3 the
        // body runs at most three times.
        for (int attempt = 1; attempt <= maxRetries; attempt++) {
            runOperation(attempt);

            if (isStopConditionMet(attempt)) {
                return true;
            }

            // No sleep follows the last attempt, so 3 retries at 1000 ms wait at most 2000 ms in
            // total, plus the time taken by the operations.
            if (attempt < maxRetries && !sleepBeforeNextAttempt()) {
                return false;
            }
        }

        warn("{} failed after {} attempts.", description, maxRetries);
        return false;
    }

    private boolean isStopConditionMet(int attempt) {
        try {
            if (stopCondition.getAsBoolean()) {
                log("{} completed successfully.", description);
                return true;
            }
            return false;
        } catch (Exception e) {
            warn("{} attempt {}/{} stop condition threw an exception: {}",
                    description, attempt, maxRetries, e.getMessage(), e);
            // A throwing condition counts as not met, so the loop keeps going instead of failing
            // outright.
            return false;
        }
    }

    private void runOperation(int attempt) {
        try {
            operation.run();
            log("{} attempt {}/{}.", description, attempt, maxRetries);
        } catch (Exception e) {
            warn("{} attempt {}/{} operation threw an exception: {}",
                    description, attempt, maxRetries, e.getMessage(), e);
        }
    }

    private void log(String format, Object... args) {
        // Both values are required, so a null description silences logging even when a logger is
        // present.
        if (logger != null && description != null) {
            logger.info(format, args);
        }
    }

    private void warn(String format, Object... args) {
        if (logger != null && description != null) {
            logger.warn(format, args);
        }
    }

    private boolean sleepBeforeNextAttempt() {
        try {
            Thread.sleep(retryIntervalMillis);
            return true;
        } catch (InterruptedException e) {
            // Restores the interrupt flag cleared by the caught exception so callers up the stack
            // can still see it.
            Thread.currentThread().interrupt();
            warn("{} interrupted, aborting retries.", description);
            return false;
        }
    }

    public static class RetryHelperBuilder {

        public RetryHelper build() {
            // Replaces the generated build to reject zero or negative retries, which would make
            // execute return false without ever running the operation.
            if (maxRetries <= 0) {
                throw new IllegalArgumentException("maxRetries must be positive");
            }
            if (retryIntervalMillis < 0) {
                throw new IllegalArgumentException("retryIntervalMillis must be non-negative");
            }
            return new RetryHelper(
                    maxRetries,
                    retryIntervalMillis,
                    operation,
                    stopCondition,
                    logger,
                    description
            );
        }
    }
}
