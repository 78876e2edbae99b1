/*
 * Rewrites the local members of every federated repository from a literal url form to a form based
 * on the configured federated repository base url, then saves all federated repository configs
 * back in one bulk call run as the system user. convert loads the federated configs and resolves
 * the base url once. It checks each config's members against that config's own key and converts
 * the matching ones. No return value from the conversion is kept, so the saved configs carry only
 * what that call changes on the member objects. isInterested chooses which version moves trigger
 * the run.
 */
package org.talleto.lifecycle.converter.postinit.v107;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.CentralConfigService;
import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.model.FederatedRepoConfig;
import org.talleto.util.FederatedMemberUtils;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

import static org.talleto.repo.RepoDetailsType.FEDERATED;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v71371;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v71480;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v7520m001;

@Slf4j
public class FederatedLocalMemberPostInitConverter extends PostInitConverter {

    public FederatedLocalMemberPostInitConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Starting to convert local members from a literal url to a template url... ");
        var repoConfigService = ContextHelper.get().beanForType(RepositoryConfigService.class);
        // Every config returned for the FEDERATED type is cast to FederatedRepoConfig, so a config
        // of any other class here would throw ClassCastException and abort the conversion.
        List<FederatedRepoConfig> federatedRepoConfigs = repoConfigService.getRepoConfigsByType(FEDERATED)
                .stream()
                .map(FederatedRepoConfig.class::cast)
                .toList();

        // Read once before the loop so every member of every repository is tested and rewritten
        // against the same base url.
        var baseUrl = ((CentralConfigService) ContextHelper.get()
                .beanForType(CentralConfigService.class))
                .getDescriptor()
                .getFederatedRepoUrlBaseOrDefault();

        // isOldFormatLocal needs the owning repository key as well as the base url, which is why
        // members are filtered inside the per-config lambda rather than as one flattened stream.
        federatedRepoConfigs
                .forEach(federatedRepoConfig -> federatedRepoConfig.getFederatedMembers().stream()
                        .filter(federatedMember ->
                                FederatedMemberUtils.isOldFormatLocal(federatedMember,
                                        federatedRepoConfig.getKey(),
                                        baseUrl))
                        .forEach(federatedMember ->
                                FederatedMemberUtils.convertToNewLocalMember(federatedMember, baseUrl)));

        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        // The whole list is upserted, including repositories where no member matched, and the
        // write runs as the system user.
        securityService.doAsSystem(
                () -> repoConfigService.bulkUpsertRepoConfigs(federatedRepoConfigs, true)
        );
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
        //No preconditions have been identified for this migration
    }

    /**
     * Two independent windows apply: an upgrade that crosses v7520m001, or any run whose source
     * lies in the inclusive range v71371 to v71480, where the target version is not checked at
     * all.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Run when moving from below 7.52.0 to 7.52.0 or higher.
        if (source.getVersion().before(v7520m001.get()) &&
                target.getVersion().afterOrEqual(v7520m001.get())) {
            return true;
        }

        // Also run when the source version is between 7.137.1 and 7.148.0 inclusive.
        return source.getVersion().afterOrEqual(v71371.get()) &&
                source.getVersion().beforeOrEqual(v71480.get());
    }
}
