/*
 * Response object holding a count for each federation state, built through its Lombok builder and
 * read through getters; Jackson writes the counts under uppercase state keys.
 */
package org.talleto.repo;

import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;

@lombok.Getter
@Builder
public class StateSummaryRtfsResponse {

    /**
     * The constructor takes all eight counts in declared field order, so reordering fields changes
     * its argument order.
     */
    @lombok.Data
    @lombok.AllArgsConstructor
    public static class FederationStates {
        @JsonProperty("HEALTHY")
        long healthy;
        @JsonProperty("READ_ONLY")
        long readOnly;
        @JsonProperty("NOT_AVAILABLE")
        long notAvailable;
        @JsonProperty("DELAYED")
        long delayed;
        @JsonProperty("PENDING_FS")
        long pendingFs;
        @JsonProperty("FULL_SYNC_RUNNING")
        long fullSyncRunning;
        @JsonProperty("ERROR")
        long error;
        @JsonProperty("DISABLED")
        long disabled;
    }
    private FederationStates federationStates;
}
