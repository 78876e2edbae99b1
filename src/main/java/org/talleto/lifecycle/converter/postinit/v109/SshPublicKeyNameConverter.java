/*
 * Copies each user's "sshPublicKey" property to "default-sshPublicKey", plus a
 * "default-sshPublicKey-date" property holding the copy time in epoch milliseconds. The public
 * convert hands off to the private no-argument convert, which runs as the system user. It loads
 * all users, keeps those with the old property but without the new one, and adds the two new
 * properties to each. The old property is left untouched. It shares its version window with the
 * converter that deletes "sshPublicKey", so a value survives only if it is copied here before that
 * deletion.
 */
package org.talleto.lifecycle.converter.postinit.v109;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.api.security.UserGroupService;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.converter.ConverterPreconditionException;
import org.talleto.converter.postinit.PostInitConverter;
import org.talleto.security.UserInfo;
import org.talleto.version.ArtifactoryServiceVersion;
import org.talleto.version.CompoundVersionDetails;

import static org.talleto.version.ArtifactoryServiceVersionProvider.v7635;
import static org.talleto.version.ArtifactoryServiceVersionProvider.v7800;

@Slf4j
public class SshPublicKeyNameConverter extends PostInitConverter {

    /**
     * Property name that is read and copied; it is never removed here.
     */
    private static final String SSH_PUBLIC_KEY = "sshPublicKey";

    private static final String DEFAULT_SSH_PUBLIC_KEY = "default-sshPublicKey";

    public SshPublicKeyNameConverter(ArtifactoryServiceVersion from, ArtifactoryServiceVersion until) {
        super(from, until);
    }

    @Override
    public boolean isInterested(CompoundVersionDetails source, CompoundVersionDetails target) {
        // Inclusive window on the source version only, from v7635 up to v7800; the target version
        // is ignored.
        return source.getVersion().afterOrEqual(v7635.get()) &&
                !source.getVersion().after(v7800.get());
    }

    @Override
    public void convert(CompoundVersionDetails source, CompoundVersionDetails target) {
        SecurityService securityService = ContextHelper.get().beanForType(SecurityService.class);
        securityService.doAsSystem(this::convert);
    }

    private void convert() {

        // Epoch milliseconds, logged as the start marker and later subtracted to get the elapsed
        // time.
        long startTime = System.currentTimeMillis();
        log.info("Starting SSH Public Key Name Converter converter {}", startTime);

        UserGroupService userGroupService = ContextHelper.get().beanForType(UserGroupService.class);

        // The filter makes repeat runs skip users that were already converted, so an existing
        // "default-sshPublicKey" is never overwritten.
        userGroupService.getAllUsers(true).stream()
                .filter(SshPublicKeyNameConverter::isUserWithAMissingNewSshKeyProperty)
                .forEach(userInfo -> addUserSshCustomData(userGroupService, userInfo));

        long totalTime = System.currentTimeMillis() - startTime;
        log.info("End converting SSH Public Key Names within {} milliseconds.", totalTime);
    }

    /**
     * A user with both properties is skipped even if the two values differ, and a user with
     * neither is skipped too.
     */
    private static boolean isUserWithAMissingNewSshKeyProperty(UserInfo userInfo) {
        return userInfo.getUserProperty(SSH_PUBLIC_KEY).isPresent() &&
                userInfo.getUserProperty(DEFAULT_SSH_PUBLIC_KEY).isEmpty();
    }

    private void addUserSshCustomData(UserGroupService userGroupService, UserInfo userInfo) {
        log.info("Adding new SSH Public Keys");
        // The filter has already proved the value is present, so ifPresent always runs its body
        // here.
        userInfo.getUserProperty(SSH_PUBLIC_KEY).ifPresent(
                property -> {
                    userGroupService.addUserProperty(userInfo.getUsername(), DEFAULT_SSH_PUBLIC_KEY, property);
                    // Each user gets a separate timestamp taken at the moment of their own copy,
                    // so users processed later carry slightly larger values.
                    userGroupService.addUserProperty(userInfo.getUsername(), DEFAULT_SSH_PUBLIC_KEY + "-date",
                            String.valueOf(System.currentTimeMillis()));
                }
        );
    }

    @Override
    public void assertConversionPrecondition(ArtifactoryHome home, CompoundVersionDetails fromVersion,
            CompoundVersionDetails toVersion)
            throws ConverterPreconditionException {

        //No preconditions have been identified for this migration
    }
}
