/*
 * Deletes the "sshPublicKey" property from all users, at most once, guarded by a flag in the
 * configs service. convert first reads ARTIFACTORY_CONVERTER_DELETE_OLD_SSH_KEYS. If it holds a
 * non-blank value nothing happens; otherwise the flag is written as "true" with the current time,
 * and then the deletion runs as the system user. The flag is written before the deletion starts,
 * so if the deletion throws, the flag stays set and later runs skip the deletion.
 */
package org.talleto.lifecycle.converter.postinit.v110;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.api.security.UserGroupService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.storage.fs.service.ConfigsService;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

import static org.apache.commons.lang3.StringUtils.isNotBlank;
import static org.talleto.storage.fs.service.ConfigsServiceKey.ARTIFACTORY_CONVERTER_DELETE_OLD_SSH_KEYS;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v7635;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v7800;

@Slf4j
public class DeleteSshPublicOldNameConverter extends PostInitConverter {

    private static final String SSH_PUBLIC_KEY = "sshPublicKey";

    public DeleteSshPublicOldNameConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    /**
     * Same inclusive source window, v7635 to v7800, as the converter that copies the property. The
     * versions are logged on every check, whether or not the window matches.
     */
    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        log.info("DeleteSshPublicOldNameConverter source version : {} , target version : {}", source.getVersion(), target.getVersion());
        return source.getVersion().afterOrEqual(v7635.get()) &&
                !source.getVersion().after(v7800.get());
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {

        // The once-only guard sits outside the system-user call, so the flag read and write run as
        // the current caller.
        if (shouldRunDeleteSshConverter()) {
            SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
            securityService.doAsSystem(this::convert);
        }
    }

    private void convert() {
        long startTime = System.currentTimeMillis();
        log.info("Start deleting old SSH keys names");

        UserGroupService userGroupService = ContextHelper.get().beanForType(UserGroupService.class);
        // One bulk call removes the property for every user, with no per-user filtering, so users
        // without the property pass through unchanged.
        userGroupService.deletePropertyFromAllUsers(SSH_PUBLIC_KEY);

        long totalTime = System.currentTimeMillis() - startTime;
        log.info("End deleting SSH Public Key old Names within {} milliseconds.", totalTime);
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {
        //No preconditions have been identified for this migration
    }

    /**
     * Tests and sets the flag in one method: null, empty or whitespace means not yet run, and any
     * other value, even "false", counts as already run. A call that returns true has already
     * recorded the run.
     */
    private boolean shouldRunDeleteSshConverter() {
        log.info("DeleteSshPublicOldNameConverter run check");

        ConfigsService configsService = ContextHelper.get().beanForType(ConfigsService.class);

        String converterStatus = configsService.getConfig(ARTIFACTORY_CONVERTER_DELETE_OLD_SSH_KEYS);

        if (isNotBlank(converterStatus)) {
            log.info("Converter already ran, no need to ran again. {}", converterStatus);
            return false;
        }

        // Written through getKeyName() while the read above passes the enum key itself, with the
        // current epoch milliseconds stored as the time.
        configsService.addConfig(ARTIFACTORY_CONVERTER_DELETE_OLD_SSH_KEYS.getKeyName(), Boolean.toString(true), System.currentTimeMillis());

        log.info("Successfully updated DB configs table for migration finalized.");
        return true;
    }
}
