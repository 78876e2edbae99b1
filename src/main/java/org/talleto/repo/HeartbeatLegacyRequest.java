/*
 * Builder-built entry with a local key, origin repo key and a nullable version.
 */
package org.talleto.repo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class HeartbeatLegacyRequest {
    private String localKey;
    private String originRepoKey;
    private Long version;
}
