/*
 * The server's Spring context. The constructor binds the home and this context to their static
 * holders, registers the async config and the global Micrometer registry, and scans org.talleto.
 * refresh then creates the beans and runs two hooks in order: first every ReloadableBean's init,
 * then every ContextCreationListener's onContextCreated.
 */
package org.talleto.spring;

import io.micrometer.core.instrument.MeterRegistry;
import io.micrometer.core.instrument.Metrics;

import org.talleto.api.context.ArtifactoryContext;
import org.talleto.api.context.ContextHelper;
import org.talleto.async.Async;
import org.talleto.common.home.ArtifactoryHome;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.scheduling.annotation.EnableAsync;

/**
 * The start: a Spring context over {@code org.talleto} bound to {@link ContextHelper} and to its home before
 * any bean is created. Callers may register beans of their own before {@link #refresh()}.
 */
public class ArtifactoryApplicationContext extends AnnotationConfigApplicationContext implements ArtifactoryContext {

    private final ArtifactoryHome artifactoryHome;

    public ArtifactoryApplicationContext(ArtifactoryHome artifactoryHome) {
        this.artifactoryHome = artifactoryHome;
        // Bound first, so code reading ArtifactoryHome.get() or ContextHelper.get() while beans
        // are built finds them.
        ArtifactoryHome.bind(artifactoryHome);
        ContextHelper.bind(this);
        register(AsyncConfig.class);
        // The bean is the process-wide global registry, not a new one.
        registerBean("meterRegistry", MeterRegistry.class, () -> Metrics.globalRegistry);
        scan("org.talleto");
    }

    @Override
    public void refresh() {
        super.refresh();
        // Hooks run only after all singletons exist, and every init runs before any listener.
        getBeansOfType(ReloadableBean.class).values().forEach(ReloadableBean::init);
        getBeansOfType(ContextCreationListener.class).values().forEach(ContextCreationListener::onContextCreated);
    }

    @Override
    public <T> T beanForType(Class<T> type) {
        return getBean(type);
    }

    @Override
    public ArtifactoryHome getArtifactoryHome() {
        return artifactoryHome;
    }

    @EnableAsync(annotation = Async.class)
    static class AsyncConfig {
    }
}
