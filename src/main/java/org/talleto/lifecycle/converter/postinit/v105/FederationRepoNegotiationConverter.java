/*
 * Runs after the application has started during an upgrade. If the previous version is known and
 * is not the current one, it fetches the metadata negotiation service from the application context
 * and asks it to negotiate for federated repositories, passing the version being upgraded from. It
 * will not proceed unless the home directory is bound.
 */
package org.talleto.lifecycle.converter.postinit.v105;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.mirror.MetadataNegotiationService;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

/**
 * Invoking negotiation for federated repositories
 *
 */
@Slf4j
public class FederationRepoNegotiationConverter extends PostInitConverter {

    public FederationRepoNegotiationConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.debug("Checking if federation repos need to perform negotiations.");
        // The service is looked up from the context at conversion time, because the converter is
        // built only from its version range.
        MetadataNegotiationService metadataNegotiationService = ContextHelper.get().beanForType(
                MetadataNegotiationService.class);
        // Only the source version is handed over; the target is not used here.
        metadataNegotiationService.negotiateUponUpgrade(source);
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion, CompoundVersionDetails toVersion) throws ConverterPreconditionException {
        if (!ArtifactoryHome.isBound()) {
            throw new ConverterPreconditionException("Artifactory home is missing");
        }
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // only run when upgrading where source version is *not* current
        return source != null && !source.isCurrent();
    }


}
