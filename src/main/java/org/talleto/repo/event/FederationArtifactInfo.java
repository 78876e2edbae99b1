/*
 * Holds artifact metadata, which is set through the Lombok builder and read through the generated
 * getters.
 */
package org.talleto.repo.event;

import java.util.Collection;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class FederationArtifactInfo {
    private String repoKey;
    private boolean isFile;
    private Long length;
    private Checksum checksum;
    /**
     * One property name may carry several values.
     */
    private Map<String, Collection<String>> properties;
}
