package org.talleto.request;

import org.talleto.md.Properties;

/**
 * A request for an artifact: its repository, path and the properties (matrix params) that came with it.
 */
public interface ArtifactoryRequest {

    String getRepoKey();

    String getPath();

    String getName();

    long getLastModified();

    Properties getProperties();
}
