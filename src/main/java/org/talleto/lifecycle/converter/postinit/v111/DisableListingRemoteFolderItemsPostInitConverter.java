/*
 * Post-init upgrade step that, for upgrades crossing the v7940 boundary, turns off listing of
 * remote folder items on remote repository configs. convert looks up the repository config service
 * from the context and calls getRemoteRepoConfigs, which flips the flag on each config object it
 * returns. convert then writes those objects back in one bulk upsert run inside doAsSystem.
 * isInterested decides whether the step runs, and assertConversionPrecondition adds no checks.
 */
package org.talleto.lifecycle.converter.postinit.v111;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.ArtifactoryServiceVersionProvider;
import org.talleto.version.CompoundVersionDetails;

@Slf4j
public class DisableListingRemoteFolderItemsPostInitConverter extends PostInitConverter {
    /**
     * Passes the version range straight to PostInitConverter; this class keeps no state of its
     * own.
     */
    public DisableListingRemoteFolderItemsPostInitConverter(ArtifactoryServiceVersion from,
            ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Any exception from the lookups, the cast or the upsert is logged with its stack trace
        // and swallowed, so a failure never propagates out of convert.
        try {
            log.info("Starting DisableListingRemoteFolderItemsPostInitConverter");
            long startTime = System.currentTimeMillis();
            RepositoryConfigService repositoryConfigService = ContextHelper.get().beanForType(RepositoryConfigService.class);
            List<RemoteRepoConfig> remoteRepoConfigListWithoutSmart = getRemoteRepoConfigs(repositoryConfigService);

            SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
            // The upsert receives the already-mutated config objects; when nothing matched, the
            // call is still made, with an empty list.
            securityService.doAsSystem(() -> repositoryConfigService.bulkUpsertRepoConfigs(
                    remoteRepoConfigListWithoutSmart,
                    true
            ));

            long endTime = System.currentTimeMillis();
            log.info("Converted remote repos, Set list remote folder items property to false. Total time: {} milliseconds",
                    endTime - startTime);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the same config objects it mutated, not copies. A remote config is kept only when
     * listRemoteFolderItems is true and content synchronisation is disabled, so a repo with
     * listing on and synchronisation on is skipped and left untouched. The cast assumes every
     * REMOTE-type config is a RemoteRepoConfig.
     */
    private List<RemoteRepoConfig> getRemoteRepoConfigs(RepositoryConfigService repositoryConfigService) {
        List<RemoteRepoConfig> modifiedRepoConfigs = new ArrayList<>();
        //Only remote repos that list remote folder items and are not smart repos get modified.
        repositoryConfigService.getRepoConfigsByType(RepoDetailsType.REMOTE).stream()
                .map(RemoteRepoConfig.class::cast)
                .filter(repoConfig -> repoConfig.getRepoTypeConfig().isListRemoteFolderItems())
                .filter(repoConfig -> !repoConfig.getRepoTypeConfig().getContentSynchronisation().isEnabled())
                .forEach(repoConfig -> {
                    repoConfig.getRepoTypeConfig().setListRemoteFolderItems(false);
                    modifiedRepoConfigs.add(repoConfig);
                });
        return modifiedRepoConfigs;
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
        //no pre-conditions
    }

    /**
     * The source must be strictly before v7940 and the target at or after it, so an upgrade that
     * starts at v7940 itself returns false.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Only upgrades crossing 7.94.0 get the list remote folder items property set to false
        return source.getVersion().before(ArtifactoryServiceVersionProvider.v7940.get()) &&
                target.getVersion().afterOrEqual(ArtifactoryServiceVersionProvider.v7940.get());
    }
}
