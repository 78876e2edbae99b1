/*
 * Immutable request data built with Lombok, whose name is derived from its path.
 */
package org.talleto.request;

import lombok.Builder;
import lombok.Getter;

import org.talleto.md.Properties;

@Getter
@Builder
public class Request implements ArtifactoryRequest {
    private final String repoKey;
    private final String path;
    private final long lastModified;
    private final Properties properties;

    @Override
    public String getName() {
        // For "a/b/c.jar" this gives "c.jar". A path without '/' is returned whole, and one ending
        // in '/' gives "".
        return path == null ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
