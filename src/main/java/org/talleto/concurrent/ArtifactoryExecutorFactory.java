package org.talleto.concurrent;

import org.springframework.context.ConfigurableApplicationContext;
import org.talleto.api.context.ArtifactoryContext;

public final class ArtifactoryExecutorFactory {

    private ArtifactoryExecutorFactory() {
    }

    /**
     * A classic thread pool; it is shut down when the given context closes.
     */
    public static ArtifactoryExecutor newClassicThreadPool(ThreadPoolConfig config, ArtifactoryContext context,
            boolean daemon) {
        ArtifactoryExecutor executor = new ArtifactoryExecutor(config, daemon);
        if (context instanceof ConfigurableApplicationContext applicationContext) {
            applicationContext.addApplicationListener(event -> {
                if (event instanceof org.springframework.context.event.ContextClosedEvent) {
                    executor.shutdown();
                }
            });
        }
        return executor;
    }
}
