/*
 * Lombok-generated holder for two base URLs; setters, builder and all-args constructor throw
 * NullPointerException on null.
 */
package org.talleto.addon.replicator;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.NonNull;

@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class ReplicatorRegistrationRequest {
    /**
     * The no-args constructor still leaves both fields null.
     */
    @NonNull
    private String externalBaseUrl;

    @NonNull
    private String internalBaseUrl;
}
