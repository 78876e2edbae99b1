/*
 * Static security helpers that look up the security service, the access service and the central
 * configuration from the application context on every call. They force basic authentication on
 * when no external provider is enabled, strip line breaks from strings, and gate login attempts on
 * lock and delay state while recording the last access. They also copy users, groups and ACLs into
 * a new security info, and check passwords against the access service's policy. A refused login
 * writes its challenge through the supplied entry point.
 */
package org.talleto.util;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.net.URISyntaxException;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.talleto.api.config.CentralConfigService;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.security.SecurityService;
import org.talleto.common.ConstantValues;
import org.talleto.config.AccessConfigHolder;
import org.talleto.factory.InfoFactoryHolder;
import org.talleto.security.SecurityInfo;
import org.talleto.security.UserInfo;
import org.talleto.security.access.AccessService;
import org.talleto.security.exceptions.LoginDisabledException;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.auth.exception.PasswordPolicyException;
import org.springframework.security.authentication.DisabledException;
import org.springframework.security.authentication.LockedException;
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint;

@Slf4j
@UtilityClass
public class SecurityUtils {

    /**
     * In case no external authenticator is defined:
     * Ensure that basic authentication is enabled
     */
    public static void forceEnableBasicAuthIfNeeded() {
        AccessService accessService = getAccessService();
        // Acts only when neither the central configuration nor the access service reports an
        // external provider and basic auth is currently off.
        if (!isAnyExternalAuthEnabled() && !accessService.isBasicAuthEnabled()) {
            log.warn("Force enabling basic auth due to 0 external authentication providers");
            AccessConfigHolder.getInstance().addBasicAuthenticationEnabled(true);
            // The change staged on the holder is passed to the access service through drainConfig.
            accessService.updateConfigurationModel(AccessConfigHolder.getInstance().drainConfig());
            getSecurityService().setForceEnabledBasicAuth(true);
        }
    }

    public static String removeIllegalChars(String str) {

        if (str == null) {
            return null;
        }

        // Only CR and LF are removed, so "a\r\nb" becomes "ab" while other control characters
        // stay.
        return str.replaceAll("[\n\r]", "");
    }

    @SuppressWarnings("deprecation")
    public static boolean isAnyExternalAuthEnabled() {
        // True if either source reports an external provider; the central-config call is
        // deprecated, hence the suppression.
        return getCentralConfigService().getDescriptor().getSecurity().isAnyExternalAuthEnabled() ||
                getAccessService().isAnyExternalAuthEnabled();
    }

    public static boolean ensureLoginAttemptAllowed(HttpServletRequest request, HttpServletResponse response,
            String loginIdentifier,
            BasicAuthenticationEntryPoint authenticationEntryPoint) throws IOException {
        try {
            // Both values are read before the identifier checks, so a URISyntaxException here
            // refuses the attempt even for a null identifier.
            long accessTime = HttpUtils.getSessionAccessTime(request);
            String remoteClientAddress = HttpUtils.getRemoteClientAddress(request);

            if (loginIdentifier == null) {
                // A null identifier passes without any lock check or access update.
                return true;
            }
            if (loginIdentifier.isEmpty()) {
                // An empty identifier skips the lock checks, and the configured constant alone
                // decides whether it is allowed.
                return ConstantValues.securityAuthenticationAllowEmptyLoginIdentifier.getBoolean();
            }

            // The two checks throw when the attempt is refused, so the last-access update on the
            // next steps is recorded only after both pass.
            getSecurityService().ensureUserIsNotLocked(loginIdentifier);
            getSecurityService().ensureLoginShouldNotBeDelayed(loginIdentifier);
            getSecurityService().updateUserLastAccess(loginIdentifier, remoteClientAddress, accessTime);
            return true;
        } catch (URISyntaxException e) {
            log.info("Login attempt isn't allowed, failed to get remote client address, cause: {}", e.getMessage(), e);
            // The syntax error is wrapped in a DisabledException so that the entry point receives
            // an authentication exception.
            authenticationEntryPoint.commence(request, response, new DisabledException(e.getMessage()));
        } catch (LockedException | LoginDisabledException e) {
            log.info("Login attempt isn't allowed, cause: {}", e.getMessage(), e);
            authenticationEntryPoint.commence(request, response, e);
        }
        // Reached only after the entry point has written its challenge, so false also tells the
        // caller the response is already handled.
        return false;
    }

    /**
     * Builds a security info holding only the users, groups and ACLs of the current security data,
     * with the same version
     */
    public static SecurityInfo getEncryptSecurityInfo() {
        SecurityInfo fullSecurityInformation = getSecurityService().getSecurityData(false);
        SecurityInfo pureEncryptSecurityInfo = InfoFactoryHolder.get()
                .createSecurityInfo(fullSecurityInformation.getUsers(),
                        fullSecurityInformation.getGroups(),
                        fullSecurityInformation.getRepoAcls(),
                        fullSecurityInformation.getBuildAcls(),
                        fullSecurityInformation.getReleaseBundleAcls());
        // Copying the version keeps the reduced info aligned with the data it was built from.
        pureEncryptSecurityInfo.setVersion(fullSecurityInformation.getVersion());
        return pureEncryptSecurityInfo;
    }

    private static SecurityService getSecurityService() {
        return ContextHelper.get().beanForType(SecurityService.class);
    }

    private static CentralConfigService getCentralConfigService() {
        return ContextHelper.get().getCentralConfig();
    }

    private static AccessService getAccessService() {
        return ContextHelper.get().beanForType(AccessService.class);
    }

    /**
     * Validates the password against the password policy if enforcement is enabled.
     *
     * @param username The username for whom the password is being validated.
     * @param password The password to validate.
     * @return true if the password is valid, false otherwise.
     */
    public static boolean validatePasswordPolicy(String username, String password) {
        AccessClient accessClient = getAccessService().getAccessClient();
        // The enforcement flag is read from the access client's configuration on every call, so no
        // result is cached.
        boolean isPolicyEnforcementEnabled = accessClient.config().getPasswordPolicyEnabled().isEnabled();

        if (isPolicyEnforcementEnabled) {
            // Skip validation for specific users
            if (isSkipPasswordPolicyValidation(username, password)) {
                return true;
            }
            try {
                // A policy violation surfaces as PasswordPolicyException and yields false, while
                // other exceptions propagate to the caller.
                accessClient.cachedAuth().verifyPassword(password);
            } catch (PasswordPolicyException e) {
                log.debug("Password Policy violated for user '{}': {}", username, e.getMessage());
                return false;
            }
        }
        return true;
    }

    private static boolean isSkipPasswordPolicyValidation(String username, String password) {
        return isDefaultAdmin(username, password) || isDefaultAnonymous(username)
                || "".equals(username);
    }

    private static boolean isDefaultAnonymous(String username) {
        return UserInfo.isAnonymous(username);
    }

    private static boolean isDefaultAdmin(String username, String password) {
        // Only the exact default pair is skipped, so "admin" with any other password is still
        // validated.
        return "admin".equals(username) && "password".equals(password);
    }
}
