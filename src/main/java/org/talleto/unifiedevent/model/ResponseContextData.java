package org.talleto.unifiedevent.model;

import java.util.Map;

import lombok.Builder;

import org.talleto.repo.RepoPath;

/**
 * Encapsulates data relevant to Artifactory response that was enriched by dispatcher during dispatch operations
 *
 */
@Builder
public record ResponseContextData(Map<String, String> headers, Integer statusCode, String message, Long size,
                                  RepoPath modifiedRepoPath, Boolean isExpired) {
}
