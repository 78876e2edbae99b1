/*
 * Starts the application context directly on a temporary home. The test checks that refresh
 * registers the context with ContextHelper, binds the given home globally and creates the
 * deny-list cache service. try-with-resources closes the context afterwards.
 */
package org.talleto.spring;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.api.context.ContextHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.repo.http.DenyListCacheHolderService;

import java.io.File;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

class ArtifactoryApplicationContextTest {

    @Test
    void startsWithTheHomeBoundAndCreatesTheComponents(@TempDir File home) {
        ArtifactoryHome artifactoryHome = new ArtifactoryHome(home);
        try (ArtifactoryApplicationContext context = new ArtifactoryApplicationContext(artifactoryHome)) {
            context.refresh();
            assertSame(context, ContextHelper.get());
            assertSame(artifactoryHome, ArtifactoryHome.get());
            assertNotNull(context.beanForType(DenyListCacheHolderService.class));
        }
    }
}
