/*
 * Builds pools that stop with the Spring context.
 */
package org.talleto.concurrent;

import lombok.experimental.UtilityClass;

import org.talleto.api.context.ArtifactoryContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.event.ContextClosedEvent;

@UtilityClass
public class ArtifactoryExecutorFactory {

    /**
     * A classic thread pool; it is shut down when the given context closes.
     */
    public static ArtifactoryExecutor newClassicThreadPool(ThreadPoolConfig config, ArtifactoryContext context,
            boolean daemon) {
        ArtifactoryExecutor executor = new ArtifactoryExecutor(config, daemon);
        // Only a ConfigurableApplicationContext accepts listeners; for any other context the pool
        // is returned with no shutdown hook.
        if (context instanceof ConfigurableApplicationContext applicationContext) {
            applicationContext.addApplicationListener(event -> {
                if (event instanceof ContextClosedEvent) {
                    // shutdown lets queued tasks finish but accepts no new ones.
                    executor.shutdown();
                }
            });
        }
        return executor;
    }
}
