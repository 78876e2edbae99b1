/*
 * Immutable record describing a stored artifact: its location, timestamps, deployer and checksums.
 */
package org.talleto.unifiedevent.model.artifact;

import java.util.Collection;
import java.util.Map;

import lombok.Builder;

import org.talleto.repo.RepoDetailsType;

/**
 * Each property key maps to a collection, so one key can hold several values.
 */
@Builder
public record ArtifactData(String name, String repoKey, RepoDetailsType repoType, String path, Long created,
                           Long lastModified, String deployedBy, String md5, String sha1, String sha256,
                           Map<String, Collection<String>> properties) {
}
