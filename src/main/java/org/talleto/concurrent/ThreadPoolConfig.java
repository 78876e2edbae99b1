/*
 * Immutable settings for an ArtifactoryExecutor, made with a Lombok builder. Fields left unset
 * stay 0 or null, so the queue, time unit, name format and handler must be supplied.
 */
package org.talleto.concurrent;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.TimeUnit;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class ThreadPoolConfig {
    private final int corePoolSize;
    private final int maxThreads;
    private final long keepAliveTimeout;
    private final TimeUnit keepAliveTimeoutTimeUnit;
    private final BlockingQueue<Runnable> queue;
    private final String threadNameFormat;
    private final RejectedExecutionHandler rejectedExecutionHandler;
}
