/*
 * The fields of one access log line, written by Jackson in snake_case with null fields left out;
 * for example, repositoryPath becomes repository_path.
 */
package org.talleto.logging.entry;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Getter;

/**
 * An access log entry: who did what on which path, and the answer.
 */
@Getter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class AccessEntryPart {
    private final String dateTime;
    private final String traceId;
    private final String response;
    private final String action;
    private final String repositoryPath;
    private final String message;
    private final String username;
    private final String userIp;
    private final String authType;
}
