/*
 * Pairs a header and a payload into one artifact event, built through Lombok.
 */
package org.talleto.unifiedevent.model.artifact;

import lombok.Builder;

@Builder(toBuilder = true)
public record UnifiedArtifactEvent(
        Headers headers,
        Payload payload
) {}
