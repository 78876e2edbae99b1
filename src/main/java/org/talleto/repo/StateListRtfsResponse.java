/*
 * Response payload listing federation states, created through Lombok's builder; each
 * FederationState groups a local repo key, its members' details and a priority.
 */
package org.talleto.repo;

import java.util.List;

import lombok.Builder;

@lombok.Getter
@Builder
public class StateListRtfsResponse {
    private List<FederationState> federations;

    @lombok.Data
    @lombok.AllArgsConstructor
    public static class FederationState {
        String localRepoKey;
        List<MemberInfo> memberInfoList;
        RepoPriority priority;
    }

    @lombok.Data
    @lombok.AllArgsConstructor
    public static class MemberInfo {
        String url;
        String repoKey;
        String aggregatedStatus;
        /**
         * Lombok keeps the single "is" prefix, so the boolean accessors are isInLag() and
         * setInLag().
         */
        boolean isInLag;
        boolean isDisabled;
        boolean isSupported;
    }
}
