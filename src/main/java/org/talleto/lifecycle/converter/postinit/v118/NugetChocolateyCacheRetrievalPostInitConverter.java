/*
 * Raises the retrieval cache period of NuGet remote repositories whose URL contains
 * "chocolatey.org" to a configured minimum. convert checks the feature flag, collects the matching
 * configs, changes their cache period in memory, and then writes them all back in one bulk upsert
 * run as the system user. Any exception in that work is logged and swallowed, so the upgrade goes
 * on.
 */
package org.talleto.lifecycle.converter.postinit.v118;

import java.util.ArrayList;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.talleto.api.config.RepositoryConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

/**
 * Raises the retrieval cache period of NuGet remote repositories pointing at Chocolatey
 * to the configured minimum, when the feature flag is enabled.
 */
@Slf4j
public class NugetChocolateyCacheRetrievalPostInitConverter extends PostInitConverter {

    /**
     * Matched case-insensitively anywhere in the URL, so a host written with capitals such as
     * "Chocolatey.Org" still matches.
     */
    private static final String CHOCOLATEY_URL_MARKER = "chocolatey.org";

    public NugetChocolateyCacheRetrievalPostInitConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        // The flag is checked here rather than in isInterested, so the converter is still selected
        // but returns right away when the flag is off.
        if (!ConstantValues.nugetChocolateyMinCachePeriodEnabled.getBoolean()) {
            log.info("NugetChocolateyCacheRetrievalPostInitConverter is disabled by feature flag");
            return;
        }

        try {
            log.info("Starting NugetChocolateyCacheRetrievalPostInitConverter");
            long startTime = System.currentTimeMillis();

            RepositoryConfigService repositoryConfigService = ContextHelper.get().beanForType(RepositoryConfigService.class);
            List<RemoteRepoConfig> modifiedConfigs = getChocolateyReposNeedingUpdate(repositoryConfigService);

            // The write and its system-user context are skipped when nothing matched, so an
            // unchanged setup causes no config write.
            if (!modifiedConfigs.isEmpty()) {
                SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
                securityService.doAsSystem(() -> repositoryConfigService.bulkUpsertRepoConfigs(modifiedConfigs, true));
                log.info("Updated retrievalCachePeriodSecs to {} for {} NuGet Chocolatey remote repo(s)",
                        ConstantValues.nugetChocolateyMinCachePeriodSeconds.getLong(), modifiedConfigs.size());
            }

            long elapsed = System.currentTimeMillis() - startTime;
            log.info("Finished NugetChocolateyCacheRetrievalPostInitConverter in {} ms", elapsed);
        } catch (Exception e) {
            log.error("Failed to convert NuGet Chocolatey remote repos: {}", e.getMessage(), e);
        }
    }

    /**
     * The filters run in order: NuGet type, Chocolatey URL, then a period below the minimum.
     * Matching configs are changed in place and collected for the bulk upsert.
     */
    private List<RemoteRepoConfig> getChocolateyReposNeedingUpdate(RepositoryConfigService repositoryConfigService) {
        List<RemoteRepoConfig> modifiedConfigs = new ArrayList<>();

        repositoryConfigService.getRepoConfigsByType(RepoDetailsType.REMOTE).stream()
                .map(RemoteRepoConfig.class::cast)
                .filter(config -> config.getPackageType() == RepoType.NuGet)
                .filter(this::isChocolateyUpstream)
                .filter(this::isCachePeriodBelowMinimum)
                .forEach(config -> {
                    // The old value is kept only for the log line. With a minimum of 600, a
                    // repository at 60 goes to 600.
                    long previous = config.getRepoTypeConfig().getRetrievalCachePeriodSecs();
                    config.getRepoTypeConfig().setRetrievalCachePeriodSecs(ConstantValues.nugetChocolateyMinCachePeriodSeconds.getLong());
                    log.info("Repo '{}': retrievalCachePeriodSecs {} -> {}",
                            config.getKey(), previous, ConstantValues.nugetChocolateyMinCachePeriodSeconds.getLong());
                    modifiedConfigs.add(config);
                });

        return modifiedConfigs;
    }

    /**
     * Blank or null URLs are rejected first, so a repository with no URL is never treated as
     * Chocolatey.
     */
    private boolean isChocolateyUpstream(RemoteRepoConfig config) {
        String url = config.getRepoTypeConfig().getUrl();
        return StringUtils.isNotBlank(url) && StringUtils.containsIgnoreCase(url, CHOCOLATEY_URL_MARKER);
    }

    /**
     * The comparison is strict, so with a minimum of 600 a repository already at 600, or at 900,
     * is left untouched. A larger period is never lowered.
     */
    private boolean isCachePeriodBelowMinimum(RemoteRepoConfig config) {
        return config.getRepoTypeConfig().getRetrievalCachePeriodSecs() < ConstantValues.nugetChocolateyMinCachePeriodSeconds.getLong();
    }

    /**
     * No precondition is checked; the method returns without throwing.
     */
    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
    }
}
