/*
 * Decides whether Conan access to a repository must be authenticated. It reads the repository's
 * force-authentication flag from a descriptor obtained through the RepositoryService bean.
 */
package org.talleto.addon.conan;

import lombok.experimental.UtilityClass;

import org.talleto.api.context.ContextHelper;
import org.talleto.api.repo.RepositoryService;
import org.talleto.descriptor.repo.RepoDescriptor;

@UtilityClass
public class ConanAuthUtil {

    /**
     * Tries ordinary repository descriptors first and virtual ones second. Returns false when
     * neither lookup finds the key.
     */
    public static boolean forceAuthIsNeededForRepo(String repoKey) {
        boolean forceAuth = false;
        RepositoryService repoService = ContextHelper.get().beanForType(RepositoryService.class);
        RepoDescriptor descriptor = repoService.repoDescriptorByKey(repoKey);
        if (descriptor != null) {
            forceAuth = descriptor.isForceConanAuthentication();
        } else {
            // maybe virtual ?
            RepoDescriptor virtual = repoService.virtualRepoDescriptorByKey(repoKey);
            if (virtual != null) {
                forceAuth = virtual.isForceConanAuthentication();
            }
        }
        return forceAuth;
    }
}
