/*
 * Post-init upgrade step that, for upgrades crossing v71050, trims trailing slashes from the URL
 * of each member of each federated repository config. convert casts every FEDERATED-type config to
 * FederatedRepoConfig and edits the member objects in place. It then writes all federated configs
 * back in one bulk upsert run inside doAsSystem, whether or not any URL changed.
 */
package org.talleto.lifecycle.converter.postinit.v114;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.model.FederatedRepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.ArtifactoryServiceVersionProvider;
import org.talleto.version.CompoundVersionDetails;
import org.jfrog.client.util.PathUtils;

/**
 * This converter ensures that all remote federated member URLs' trailing slashes ('/') will be trimmed
 */
@Slf4j
public class FederatedRemoteMembersConverter extends PostInitConverter {

    /**
     * Both bounds of the parent version range are set to the same until version.
     */
    public FederatedRemoteMembersConverter(ArtifactoryServiceVersion until) {
        super(until, until);
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // The source must be strictly before v71050 and the target at or after it; an upgrade that
        // starts at v71050 is skipped.
        return source.getVersion().before(ArtifactoryServiceVersionProvider.v71050.get())
                && target.getVersion().afterOrEqual(ArtifactoryServiceVersionProvider.v71050.get());
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Starting to convert remote federated members by trimming trailing slashes from the URL...");
        RepositoryConfigService repoConfigService = ContextHelper.get().beanForType(RepositoryConfigService.class);
        List<FederatedRepoConfig> federatedRepoConfigs = repoConfigService.getRepoConfigsByType(RepoDetailsType.FEDERATED)
                .stream()
                .map(FederatedRepoConfig.class::cast)
                .toList();

        // Each member's value is read with getUrlOrTemplate and written back through setUrl after
        // trimming, so a member URL ending in a slash is stored without it, and a URL with no
        // trailing slash is rewritten unchanged.
        federatedRepoConfigs.forEach(federatedRepoConfig -> federatedRepoConfig.getRepoTypeConfig().getFederatedMembers()
                .forEach(member -> {
                    String trimmedUrl = PathUtils.trimTrailingSlashes(member.getUrlOrTemplate());
                    member.setUrl(trimmedUrl);
                }));

        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        // There is no exception handling here, so a failed upsert propagates out of convert and
        // the finishing message is not logged.
        securityService.doAsSystem(() -> repoConfigService.bulkUpsertRepoConfigs(federatedRepoConfigs, true));
        log.debug("Finished converting remote federated members by trimming trailing slashes from the URL.");
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion) throws ConverterPreconditionException {
        //no preconditions
    }
}
