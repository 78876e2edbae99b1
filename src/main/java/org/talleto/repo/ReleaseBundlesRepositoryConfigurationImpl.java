/*
 * Repository configuration for release bundles, built on RepositoryConfigurationBase.
 */
package org.talleto.repo;

import org.talleto.model.ReleaseBundleRepoConfig;

public class ReleaseBundlesRepositoryConfigurationImpl extends RepositoryConfigurationBase implements ReleaseBundlesRepositoryConfiguration {
    public ReleaseBundlesRepositoryConfigurationImpl() {
    }

    public ReleaseBundlesRepositoryConfigurationImpl(ReleaseBundleRepoConfig repoDescriptor) {
        // Hands the descriptor and the fixed type string "releaseBundles" to the base.
        super(repoDescriptor, "releaseBundles");
    }
}
