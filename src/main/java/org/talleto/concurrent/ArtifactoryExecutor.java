/*
 * A ThreadPoolExecutor whose sizes, keep-alive, queue and rejection handler all come from one
 * ThreadPoolConfig.
 */
package org.talleto.concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * A thread pool of the server, built from a {@link ThreadPoolConfig}.
 */
public class ArtifactoryExecutor extends ThreadPoolExecutor {

    public ArtifactoryExecutor(ThreadPoolConfig config, boolean daemon) {
        super(config.getCorePoolSize(), config.getMaxThreads(), config.getKeepAliveTimeout(),
                config.getKeepAliveTimeoutTimeUnit(), config.getQueue(),
                new ThreadFactoryBuilder()
                        .setNameFormat(config.getThreadNameFormat()).setDaemon(daemon).build(),
                config.getRejectedExecutionHandler());
    }
}
