package org.talleto;

import org.talleto.common.home.ArtifactoryHome;
import org.talleto.spring.ArtifactoryApplicationContext;

import java.io.File;
import java.util.function.Consumer;

/**
 * Starts the start context on a temporary home, with beans that the test registers before the refresh.
 */
public final class TestContexts {

    private TestContexts() {
    }

    /**
     * Beans registered in beforeRefresh exist before refresh builds the context, so the refresh
     * sees them. The caller owns the returned context and closes it.
     */
    public static ArtifactoryApplicationContext start(File home, Consumer<ArtifactoryApplicationContext> beforeRefresh) {
        ArtifactoryApplicationContext context = new ArtifactoryApplicationContext(new ArtifactoryHome(home));
        beforeRefresh.accept(context);
        context.refresh();
        return context;
    }
}
