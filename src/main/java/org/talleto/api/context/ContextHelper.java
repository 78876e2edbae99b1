package org.talleto.api.context;

import lombok.experimental.UtilityClass;

/**
 * Holds the context that the start has bound, for code that is not a bean.
 */
@UtilityClass
public class ContextHelper {

    private static volatile ArtifactoryContext context;

    public static ArtifactoryContext get() {
        return context;
    }

    public static void bind(ArtifactoryContext artifactoryContext) {
        context = artifactoryContext;
    }
}
