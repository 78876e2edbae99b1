/*
 * Post-init upgrade step that, for upgrades crossing v7990, calls setXrayIndex(false) on the
 * log-shipping, usage and billing system repository configs. convert resolves each system repo key
 * through the repository config service and keeps only results that are LocalRepoConfig instances.
 * It then sets the flag on those fetched objects and saves them in one bulk upsert run inside
 * doAsSystem.
 */
package org.talleto.lifecycle.converter.postinit.v112;

import java.util.List;
import java.util.stream.Stream;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.model.LocalRepoConfig;
import org.talleto.repo.system.SystemRepos;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.ArtifactoryServiceVersionProvider;
import org.talleto.version.CompoundVersionDetails;

/**
 * Restores Observability specific repos to their default configurations
 */
@Slf4j
public class RestoreObservabilityReposToDefaultConfigConverter extends PostInitConverter {

    public RestoreObservabilityReposToDefaultConfigConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Started Observability repositories config restore");
        RepositoryConfigService repositoryConfigService = ContextHelper.get().beanForType(RepositoryConfigService.class);

        // A key whose lookup returns anything other than a LocalRepoConfig, including null, is
        // dropped by the isInstance filter, so a missing system repo shortens the list instead of
        // failing. peek mutates the fetched objects before toList collects them.
        List<LocalRepoConfig> systemReposDefaultConfigs =
                Stream
                        .of(SystemRepos.SystemRepoConfig.LOG_SHIPPING,
                                SystemRepos.SystemRepoConfig.USAGE,
                                SystemRepos.SystemRepoConfig.BILLING)
                        .map(SystemRepos.SystemRepoConfig::getRepoKey)
                        .map(repositoryConfigService::getRepoConfigByKey)
                        .filter(LocalRepoConfig.class::isInstance)
                        .map(LocalRepoConfig.class::cast)
                        .peek(c -> c.getSecurityConfig().setXrayIndex(false))
                        .toList();

        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        // There is no exception handling here, so a failed lookup or upsert propagates out of
        // convert and the completion message is not logged.
        securityService.doAsSystem(() -> repositoryConfigService.bulkUpsertRepoConfigs(systemReposDefaultConfigs, true));
        log.info("Completed Observability repositories config restore");
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // The source must be strictly before v7990 and the target at or after it; an upgrade that
        // starts at v7990 is skipped.
        return source.getVersion().before(ArtifactoryServiceVersionProvider.v7990.get())
                && target.getVersion().afterOrEqual(ArtifactoryServiceVersionProvider.v7990.get());
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
                                             CompoundVersionDetails toVersion) throws ConverterPreconditionException {
        //no pre conditions
    }
}
