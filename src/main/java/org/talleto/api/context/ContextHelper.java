package org.talleto.api.context;

/**
 * Holds the context that the start has bound, for code that is not a bean.
 */
public final class ContextHelper {

    private static volatile ArtifactoryContext context;

    private ContextHelper() {
    }

    public static ArtifactoryContext get() {
        return context;
    }

    public static void bind(ArtifactoryContext artifactoryContext) {
        context = artifactoryContext;
    }
}
