/*
 * Immutable event payload for a repository configuration change, built through Lombok's builder
 * and serialized by Jackson with null components omitted. The outer record groups nested records
 * for the actor, repository metadata, user context and per-attribute changes, and its derived
 * accessors reach into those nested records.
 */
package org.talleto.unifiedevent.model.repo;

import com.fasterxml.jackson.annotation.JsonInclude;

import jakarta.annotation.Nullable;

import java.util.List;

import lombok.Builder;

@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public record RepoConfigEventData(RepositoryEventContext context, RepositoryMetadata metadata, UserContext userContext,
                                  @Nullable Object config, @Nullable List<ChangeAttribute> changeAttributes,
                                  @Nullable Integer statusCode) {
    /**
     * Returns null instead of throwing when metadata is absent; repoType and triggerSource follow
     * the same rule for their nested records.
     */
    public String repoKey() {
        return metadata == null ? null : metadata.repositoryKey();
    }

    public String repoType() {
        return metadata == null ? null : metadata.repositoryType();
    }

    public String triggerSource() {
        return userContext == null ? null : userContext.triggerSource();
    }

    public record RepositoryEventContext(String actor) {
    }

    public record RepositoryMetadata(String repositoryKey, String repositoryType, String packageType,
                                     Boolean isFederated, @Nullable String project,
                                     Boolean hasSharedProjects, Boolean hasReplication,
                                     List<String> environments) {
    }

    /**
     * A null triggerSource is dropped from the JSON, but the primitive isToken is always written,
     * even when false.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public record UserContext(String id, boolean isToken, String realm, @Nullable String triggerSource) {
    }

    public record ChangeAttribute(String attributeName, @Nullable Object oldValue, @Nullable Object newValue) {
    }
}
