/*
 * The app fields of a service log line, with null fields dropped. The annotations give the names
 * datetime, loglevel, traceid and class; the other fields keep their Java names.
 */
package org.talleto.logging.entry;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.Builder;
import lombok.Getter;

/**
 * The "app" part of a service log line.
 */
@Getter
@Builder
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ServiceEntryAppPart {
    @JsonProperty("datetime")
    private final String dateTime;
    private final String service;
    @JsonProperty("loglevel")
    private final String logLevel;
    @JsonProperty("traceid")
    private final String traceId;
    /**
     * class is a Java keyword, so the field is clazz and only the JSON name is class.
     */
    @JsonProperty("class")
    private final String clazz;
    private final String line;
    private final String thread;
    private final String message;
}
