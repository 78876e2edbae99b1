package org.talleto.repo.cache.expirable;

import jakarta.annotation.Nonnull;

import java.util.Set;

import org.talleto.descriptor.repo.RepoType;
import org.talleto.spring.ReloadableBean;

/**
 * Checks if a given path is expirable within some context, e.g. immutable path within a mutable metadata root path is NOT expirable.
 *
 */
public interface CacheExpiry extends ReloadableBean {

    boolean isExpirable(RepoType repoType, String relPath, @Nonnull String packageType);

    boolean isMetadata(RepoType repoType, String relPath, @Nonnull String packageType);

    String getMetadataArtifactType(@Nonnull RepoType repoType, @Nonnull String relPath, @Nonnull String packageType);

    /***
     * Check if the given path is a local generated file or not.
     * For example in npm, `/-/npm/v1/security/advisories/bulk` is a local generated API.
     * So then we can replace the package path by a local path which is `rootPath/-/npm/v1/security/advisories/bulk`
     */
    boolean isLocalGenerated(@Nonnull RepoType repoType, @Nonnull String relPath, @Nonnull String packageType);

    boolean shouldExcludePropertyFromMirroring(@Nonnull RepoType repoType, @Nonnull String key);

    boolean shouldExcludePropertyFromMirroring(@Nonnull String packageType, @Nonnull String key);

    Set<String> excludePropertyValueFromMirroring(@Nonnull RepoType repoType, @Nonnull String key, Set<String> values);

}
