/*
 * Decides whether Docker HEAD requests to a remote repository carry preemptive Basic Auth headers.
 * The public method looks up the repository's config by key through a RepositoryService bean taken
 * from the application context. A private chain then checks a global flag, the smart setting and
 * the credentials, returning false at the first check that fails.
 */
package org.talleto.addon.docker;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.common.ConstantValues;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.model.RemoteRepositoryRepoTypeConfig;

@UtilityClass
public class DockerPreemptiveAuthHelper {

    /**
     * Determines whether to use preemptive Basic Auth headers for Docker HEAD requests.
     *
     * Preemptive auth is enabled when ALL conditions are met:
     * - dockerPreemptiveAuthOnSmartReposEnabled=true
     * - Remote repository is configured as "Smart Remote Repository"
     * - Repository has configured username/password credentials
     */
    public static boolean shouldUsePreemptiveAuth(final String remoteRepoKey) {
        // The bean is looked up on each call and never stored, so the class keeps no state.
        RepositoryService repositoryService = ContextHelper.get().beanForType(RepositoryService.class);
        RemoteRepoConfig remoteRepoConfig = repositoryService.getRemoteRepoConfigByKey(remoteRepoKey);
        return shouldUsePreemptiveAuthWithConfig(remoteRepoConfig);
    }

    private static boolean shouldUsePreemptiveAuthWithConfig(final RemoteRepoConfig remoteRepoConfig) {
        // An unknown key gives a null config, which returns false here; the global flag is tested
        // before any repository setting.
        if (remoteRepoConfig == null || !ConstantValues.dockerPreemptiveAuthOnSmartReposEnabled.getBoolean()) {
                return false;
            }
            return isSmartRemote(remoteRepoConfig)
                    && hasConfiguredCredentials(remoteRepoConfig);
    }

    private static boolean isSmartRemote(@NonNull final RemoteRepoConfig config) {
        return config.isSmart();
    }

    private static boolean hasConfiguredCredentials(@NonNull final RemoteRepoConfig config) {
        // With no repo type config there are no credentials to read.
        if (config.getRepoTypeConfig() == null) {
            return false;
        }
        RemoteRepositoryRepoTypeConfig repoTypeConfig = config.getRepoTypeConfig();
        // Either a non-blank username or a non-blank password is enough, and whitespace-only
        // values count as blank. Example: username "user" with password null gives true.
        return StringUtils.isNotBlank(repoTypeConfig.getUsername())
                || StringUtils.isNotBlank(repoTypeConfig.getPassword());
    }
}
