package org.talleto.addon.ansible;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.util.PackageTypeConfigFields;

@UtilityClass
public class AnsibleAuthHelper {

    /**
     * Determines whether SSO (OAuth2) authentication should be used for a given repository.
     *
     * @param repoKey The repository key
     * @return true if repo has SSO auth URL and password configured, false otherwise
     */
    public static boolean shouldUseSsoAuth(String repoKey) {
        if (repoKey == null) {
            return false;
        }

        RepositoryService repositoryService = ContextHelper.get().beanForType(RepositoryService.class);
        RemoteRepoConfig repoConfig = repositoryService.getRemoteRepoConfigByKey(repoKey);
        if (repoConfig == null) {
            return false;
        }

        Map<String, String> pkgTypeConfig = repoConfig.getPackageTypeConfig();
        if (pkgTypeConfig == null) {
            return false;
        }

        return StringUtils.isNotBlank(pkgTypeConfig.get(PackageTypeConfigFields.AUTH_URL.getKey()))
                && StringUtils.isNotBlank(repoConfig.getRepoTypeConfig().getPassword());
    }
}
