/*
 * Builder-built response that carries only a message for a priority update.
 */
package org.talleto.repo;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class FederationPriorityUpdateRtfsResponse {
    private String message;
}
