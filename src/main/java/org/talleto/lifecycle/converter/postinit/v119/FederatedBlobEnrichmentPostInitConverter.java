/*
 * Runs the blob enrichment of cold federated repositories once, as the system user, during an
 * upgrade that reaches a given version. The constructor keeps that version because isInterested
 * compares both the source and the target against it. convert only fetches the enrichment and
 * security services from the context and hands the work to the enrichment service.
 */
package org.talleto.lifecycle.converter.postinit.v119;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.FederatedRepoConfigEnrichmentService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

@Slf4j
public class FederatedBlobEnrichmentPostInitConverter extends PostInitConverter {
    /**
     * The same version given to the base class as both bounds. It is kept here for the custom
     * isInterested check.
     */
    private final ArtifactoryServiceVersion targetVersion;

    public FederatedBlobEnrichmentPostInitConverter(ArtifactoryServiceVersion until) {
        super(until, until);
        this.targetVersion = until;
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("Starting cold federated repositories blob enrichment.");
        FederatedRepoConfigEnrichmentService federatedRepoConfigEnrichmentService = ContextHelper.get().beanForType(FederatedRepoConfigEnrichmentService.class);
        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        // Run through doAsSystem so the enrichment does not depend on whichever user context the
        // converter runs under.
        securityService.doAsSystem(federatedRepoConfigEnrichmentService::enrichColdFederatedReposBlobs);
        log.info("Finished cold federated repositories blob enrichment.");
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
    }

    /**
     * The base check is replaced. This returns true when the source is at or before the target
     * version and the target is at or after it. For example, with targetVersion v, an upgrade from
     * v to a later version qualifies, and so does one from v to v.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source,
                                CompoundVersionDetails target) {
        return source.getVersion().beforeOrEqual(targetVersion)
                && target.getVersion().afterOrEqual(targetVersion);
    }
}
