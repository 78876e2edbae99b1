/*
 * Copies platform configuration stored under the keys "general" and "system.message" to the keys
 * "platform.config.general" and "platform.config.system.message" through the gRPC platform config
 * client. The constructor fetches the client from the AccessService bean, so the application
 * context must already be available when the converter is built. convert reads each old entry and,
 * only when it exists, writes it under its new key. The old keys are read but not removed.
 */
package org.talleto.lifecycle.converter.postinit.v108;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.platform.PlatformGeneralConfig;
import org.talleto.platform.PlatformSystemMessageConfig;
import org.talleto.security.access.AccessService;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;
import org.jfrog.access.client.platformconfig.ConfigurationModel;
import org.jfrog.access.client.platformconfig.GrpcPlatformConfigClient;

import static org.talleto.version.ArtifactoryServiceVersionProvider.v7590m001;

@Slf4j
public class UpdatePlatformConfigPropertiesConverter extends PostInitConverter {

    /**
     * Old keys that convert reads from; package-private rather than private.
     */
    static final String OLD_GENERAL_PLATFORM_KEY = "general";
    static final String OLD_SYSTEM_PLATFORM_KEY = "system.message";

    /**
     * Set once in the constructor and used by convert for both reads and writes.
     */
    private GrpcPlatformConfigClient platformConfigClient;

    public UpdatePlatformConfigPropertiesConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);

        AccessService accessService = ContextHelper.get().beanForType(AccessService.class);
        this.platformConfigClient = accessService.getPlatformConfigClient();
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion) throws ConverterPreconditionException {
        //No preconditions have been identified for this migration
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {

        // orElse(null) turns a missing entry into null. The two null checks below then decide
        // independently which keys get written, so if only the system message entry exists, only
        // one update is made.
        ConfigurationModel cmGeneral = platformConfigClient.<PlatformGeneralConfig>getConfig(OLD_GENERAL_PLATFORM_KEY, PlatformGeneralConfig.class)
                .orElse(null);
        ConfigurationModel cmSystem = platformConfigClient.<PlatformSystemMessageConfig>getConfig(OLD_SYSTEM_PLATFORM_KEY, PlatformSystemMessageConfig.class)
                .orElse(null);

        if (cmGeneral != null) {
            // The updater lambda ignores the value currently stored under the new key and returns
            // the model read from the old key. Any existing new-key value is therefore replaced,
            // and the runtime class of that model is passed as the type.
            platformConfigClient.updateConfig("platform.config.general", oldConfig -> cmGeneral, cmGeneral.getClass(), false);
            log.info("Converting 'general.*' configuration properties to {} Found existing configuration: {}", "platform.config.general", cmGeneral.toString());
        }

        if (cmSystem != null) {
            platformConfigClient.updateConfig("platform.config.system.message", oldConfig -> cmSystem, cmSystem.getClass(), false);
            log.info("Converting 'system.message.*' configuration properties to {} Found existing configuration: {}", "platform.config.system.message", cmSystem.toString());
        }
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Runs only on an upgrade that crosses v7590m001: the source must be strictly before it
        // and the target at or after it.
        return source.getVersion().before(v7590m001.get()) &&
                target.getVersion().afterOrEqual(v7590m001.get());
    }
}
