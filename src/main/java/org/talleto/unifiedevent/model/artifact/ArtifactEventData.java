/*
 * Carries one artifact event: the artifact and user context, plus request, repository paths,
 * deletion context, property name and values, and replication target, which are marked JsonIgnore
 * so Jackson serializes only artifact and context.
 */
package org.talleto.unifiedevent.model.artifact;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

import lombok.Builder;

import org.talleto.addon.replication.ReplicationTargetInfo;
import org.talleto.repo.RepoPath;
import org.talleto.request.ArtifactoryRequest;
import org.talleto.sapi.interceptor.context.DeleteContext;
import org.talleto.unifiedevent.model.UserContextData;

/**
 * toBuilder lets callers copy an instance and change some components, since record fields cannot
 * be reassigned.
 */
@Builder(toBuilder = true)
public record ArtifactEventData(ArtifactData artifact, UserContextData context, @JsonIgnore ArtifactoryRequest request,
                                @JsonIgnore RepoPath actualRepoPath, @JsonIgnore RepoPath targetRepoPath,
                                @JsonIgnore DeleteContext deletionContext, @JsonIgnore String propertyName,
                                @JsonIgnore List<String> propertyValues,
                                @JsonIgnore ReplicationTargetInfo targetInfo) {
}
