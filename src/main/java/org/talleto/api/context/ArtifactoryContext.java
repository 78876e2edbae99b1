package org.talleto.api.context;

import org.talleto.common.home.ArtifactoryHome;

/**
 * The running server's context: hands out its beans and its home.
 */
public interface ArtifactoryContext {

    <T> T beanForType(Class<T> type);

    ArtifactoryHome getArtifactoryHome();
}
