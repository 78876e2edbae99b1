/*
 * Post-init upgrade step that replaces local repositories whose package type is "frogml" with new
 * machine-learning local configs under the same key, keeping only the creation and modification
 * values. convert stores the repository service in a field and runs doConvert inside doAsSystem.
 * doConvert reads that field, directly and through getLocalFrogMLRepositories, and bulk-upserts
 * the rebuilt configs. The field must therefore be set before doConvert runs.
 */
package org.talleto.lifecycle.converter.postinit.v113;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.model.LocalRepoConfig;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.ArtifactoryServiceVersionProvider;
import org.talleto.version.CompoundVersionDetails;

@Slf4j
public class FrogMLRepoConverter extends PostInitConverter {
    /**
     * Assigned in convert and read by doConvert and getLocalFrogMLRepositories; it stays null
     * until convert has run.
     */
    private RepositoryService repositoryService;

    /**
     * Both bounds of the parent version range are set to the same until version.
     */
    public FrogMLRepoConverter(ArtifactoryServiceVersion until) {
        super(until, until);
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Decided by the source version alone: true when the source is at or after v7790 and
        // strictly before v71040, whatever the target is.
        return source.getVersion().afterOrEqual(ArtifactoryServiceVersionProvider.v7790.get())
                && source.getVersion().before(ArtifactoryServiceVersionProvider.v71040.get());
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Start converting FrogML repositories");
        repositoryService = ContextHelper.get().beanForType(RepositoryService.class);
        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        securityService.doAsSystem(this::doConvert);
        log.info("Done converting FrogML repositories");
    }

    private void doConvert() {
        List<LocalRepoConfig> updatedFrogMLConfigs = getLocalFrogMLRepositories()
                .stream().map(config -> {
            // The new config is built from only the key and RepoType.MachineLearning, so apart
            // from the two timestamps copied below, its settings come from LocalRepoConfig.create
            // rather than from the old config.
            LocalRepoConfig localRepoConfig = LocalRepoConfig.create(config.getKey(), RepoType.MachineLearning);
            log.info("Changing repoType from FrogML to machinelearning for {}", config.getKey());
            localRepoConfig.setCreation(config.getCreation());
            localRepoConfig.setModification(config.getModification());
            return localRepoConfig;
        }).toList();
        log.info("About to change {} FrogML repositories types to machinelearning", updatedFrogMLConfigs.size());
        // Called even when no repository matched, in which case it receives an empty list.
        repositoryService.bulkUpsertRepoConfigs(updatedFrogMLConfigs, true);
    }

    private List<LocalRepoConfig> getLocalFrogMLRepositories() {
        // The package type is matched by exact, case-sensitive string comparison. Any matching
        // config that is not a LocalRepoConfig instance is dropped by the isInstance filter.
        return repositoryService.getLocalAndFederatedRepoConfigsExcludingInfoRepos()
                .stream()
                .filter(config -> "frogml".equals(config.getPackageType().getType()))
                .filter(LocalRepoConfig.class::isInstance)
                .map(LocalRepoConfig.class::cast)
                .toList();
    }

    @Override
    public void assertConversionPrecondition(
            ArtifactoryHome home,
            CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
        //no pre conditions
    }
}
