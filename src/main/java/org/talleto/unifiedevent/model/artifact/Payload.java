/*
 * Event body naming the repository, its numeric type and the artifact path.
 */
package org.talleto.unifiedevent.model.artifact;

import lombok.Builder;

import org.talleto.repo.RepoPath;

@Builder(toBuilder = true)
public record Payload(
        String repoKey,
        int repoType,
        RepoPath repoPath
) {}
