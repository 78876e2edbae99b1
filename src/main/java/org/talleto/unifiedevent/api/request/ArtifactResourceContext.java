package org.talleto.unifiedevent.api.request;

import lombok.Builder;

import org.talleto.fs.RepoResource;
import org.talleto.md.Properties;
import org.talleto.request.Request;

/**
 * Model data for a remote (outside the Artifactory Request) artifact data
 */
@Builder
public record ArtifactResourceContext(RepoResource repoResource, Properties properties, Request artifactoryRequest) {
}
