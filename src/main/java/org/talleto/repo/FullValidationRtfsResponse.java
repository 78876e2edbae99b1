/*
 * Immutable Lombok-built holder for a validation result: source repository key, two configuration
 * strings, federated members, and optional error details giving a message, status and failing
 * target.
 */
package org.talleto.repo;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Getter;

import org.talleto.repo.federated.FederatedMember;

@Builder
@Getter
public class FullValidationRtfsResponse {
    String sourceRepoKey;
    String basicConfig;
    String packageConfig;
    /**
     * The builder default gives an empty mutable list whenever the builder never sets members.
     */
    @Builder.Default List<FederatedMember> members = new ArrayList<>();

    ErrorInfo errorInfo;

    @Builder
    @Getter
    public static class ErrorInfo {
        private String errMsg;
        private int status;
        private ValidationError validationError;
    }

    public record ValidationError(String targetRepoKey,
                                  String targetUrl)
    {}
}
