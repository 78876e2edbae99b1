/*
 * Creates root folder nodes for repositories that lack them, by delegating the whole job to the
 * internal repository config service, which returns how many it created. It runs only when both
 * the base class version check and the repo root atomic creation flag allow it.
 */
package org.talleto.lifecycle.converter.postinit.v116;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.InternalRepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

/**
 * Creates root folder nodes for repositories that don't have them yet. Runs only when
 * the repo root atomic creation flag is enabled.
 */
@Slf4j
public class CreateMissingRepoRootPathsPostInitConverter extends PostInitConverter {

    public CreateMissingRepoRootPathsPostInitConverter(ArtifactoryServiceVersion until) {
        super(until, until);
    }

    /**
     * Both conditions must hold. The flag is read each time this is called, so turning it off
     * skips the conversion even when the versions match.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        return super.isInterested(source, target) && ConstantValues.repoRootAtomicCreation.getBoolean();
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Starting post-init conversion to create missing repository root folder nodes");
        InternalRepositoryConfigService repositoryConfigService = ContextHelper.get().beanForType(InternalRepositoryConfigService.class);
        // The count comes from the service and is only logged. For example, a result of 0 means
        // every repository already had its root folder.
        int created = repositoryConfigService.createMissingRepoRootFolders();
        log.info("Post-init conversion completed. Created {} root folder nodes", created);
    }

    /**
     * No precondition is checked; the method returns without throwing.
     */
    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
    }
}
