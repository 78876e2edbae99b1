/*
 * The response fields of a request log line, written in snake_case with nulls dropped. length and
 * duration are primitives, so they are always written, as 0 when unset.
 */
package org.talleto.logging.entry;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.PropertyNamingStrategies;
import com.fasterxml.jackson.databind.annotation.JsonNaming;

import lombok.Builder;
import lombok.Getter;

/**
 * The response part of a request log entry.
 */
@Getter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonNaming(PropertyNamingStrategies.SnakeCaseStrategy.class)
public class SaasBaseResponseEntryPart {
    private final String dateTime;
    private final String status;
    private final long length;
    private final long duration;
}
