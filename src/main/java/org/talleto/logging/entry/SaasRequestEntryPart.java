/*
 * The request fields of a request log line, written in snake_case with nulls dropped; userAgent
 * becomes user_agent. length is primitive, so it is always written, 0 when unset.
 */
package org.talleto.logging.entry;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Getter;

/**
 * The request part of a request log entry.
 */
@Getter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SaasRequestEntryPart {
    private final String traceId;
    private final String client;
    private final String user;
    private final String method;
    private final String path;
    private final long length;
    private final String userAgent;
}
