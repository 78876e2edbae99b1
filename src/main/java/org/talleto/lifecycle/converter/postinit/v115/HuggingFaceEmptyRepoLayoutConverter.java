/*
 * Converts the layout of empty HuggingFaceML local and remote repositories that are not yet
 * flagged as using the ML layout, after an upgrade from a source version in a fixed range. convert
 * first looks up the Spring beans and stores them in fields, and only then runs doConvert, because
 * getHuggingFaceLayoutConverter builds the shared converter from those fields. Repositories are
 * chosen by a stream filter over the local, federated and cached configs, then converted one at a
 * time.
 */
package org.talleto.lifecycle.converter.postinit.v115;

import com.google.common.annotations.VisibleForTesting;

import io.micrometer.core.instrument.MeterRegistry;

import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.talleto.addon.huggingfaceml.HuggingFaceLayoutConverter;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.api.security.SecurityService;
import org.talleto.aql.AqlService;
import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.descriptor.repo.RepoType;
import org.talleto.model.LocalConfig;
import org.talleto.repo.RepoPathFactory;
import org.talleto.util.RepoPathUtils;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.ArtifactoryServiceVersionProvider;
import org.talleto.version.CompoundVersionDetails;
import org.jfrog.common.ExceptionLogUtils;

/**
 * It will create the technology structure layout (ML doesn't use the generic RepoLayout) on the empty HuggingFace
 * repositories (Local and Remote) that don't use the ML repo layout yet.
 */
@Slf4j
public class HuggingFaceEmptyRepoLayoutConverter extends PostInitConverter {

    /**
     * Filled in by convert from the application context; null until then, so the layout converter
     * must not be built earlier.
     */
    private RepositoryService repositoryService;
    private AqlService aqlService;
    private MeterRegistry meterRegistry;
    private SecurityService securityService;

    public HuggingFaceEmptyRepoLayoutConverter(ArtifactoryServiceVersion until) {
        super(until, until);
    }

    /**
     * Looks only at the source version: it must be at or after v7670 and strictly before v71110.
     * The target version is ignored.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        return source.getVersion().afterOrEqual(ArtifactoryServiceVersionProvider.v7670.get()) &&
                source.getVersion().before(ArtifactoryServiceVersionProvider.v71110.get());
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Start converting HuggingFace empty repos layout");
        repositoryService = ContextHelper.get().beanForType(RepositoryService.class);
        repositoryService = ContextHelper.get().beanForType(RepositoryService.class);
        aqlService = ContextHelper.get().beanForType(AqlService.class);
        securityService = ContextHelper.get().beanForType(SecurityService.class);
        meterRegistry = ContextHelper.get().beanForType(MeterRegistry.class);

        doConvert();
        log.info("Done converting HuggingFace empty repos layout");
    }

    /**
     * The dry-run flag is read once here, so one value applies to every repository in this run.
     */
    @VisibleForTesting
    HuggingFaceLayoutConverter getHuggingFaceLayoutConverter() {
        return new HuggingFaceLayoutConverter(repositoryService, aqlService, securityService, meterRegistry,
                ConstantValues.huggingFaceMLConvertLayoutDryRun.getBoolean());
    }

    /**
     * One converter instance is reused for all repositories. Each repository's failure is caught
     * and logged on its own, so one bad repository does not stop the others.
     */
    private void doConvert() {
        HuggingFaceLayoutConverter converter = getHuggingFaceLayoutConverter();
        getEmptyLocalAndRemoteHuggingFaceRepositories()
                .forEach(repoKey -> {
                    try {
                        log.info("Converting layout for repository {}", repoKey);
                        converter.convert(repoKey);
                        log.info("Layout for repository {} converted", repoKey);
                    } catch (Exception e) {
                        ExceptionLogUtils.debugOrWarn(log, "Failed to convert layout for repository " + repoKey, e);
                    }
                });
    }

    /**
     * A repository is kept only if it is HuggingFaceML, not federated, has no "true"
     * isMlRepoLayout entry and has no children. Boolean.parseBoolean returns false for a missing
     * (null) entry, so repositories that never stored the flag count as unconverted.
     */
    private List<String> getEmptyLocalAndRemoteHuggingFaceRepositories() {
        return repositoryService.getLocalFederatedAndCachedRepoConfigs().stream()
                .filter(config -> RepoType.HuggingFaceML == config.getPackageType())
                .filter(config -> !config.isFederated())
                .filter(config -> !Boolean.parseBoolean((String) config.getPackageTypeConfig().get("isMlRepoLayout")))
                .filter(this::isEmpty)
                .map(this::getNonCacheRepoKey)
                .toList();
    }

    /**
     * Checks the config's own key, before it is mapped through removeDashCache, so emptiness is
     * tested on the key the config was listed under.
     */
    private boolean isEmpty(LocalConfig repo) {
        return !repositoryService.hasChildren(RepoPathFactory.create(repo.getKey()));
    }

    private String getNonCacheRepoKey(LocalConfig repo) {
        return RepoPathUtils.removeDashCache(repo.getKey());
    }

    /**
     * No precondition is checked; the method returns without throwing.
     */
    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
    }
}
