/*
 * Immutable record describing one worker event, built through Lombok builders, with nested Meta
 * and Sample records for documentation details and a sample payload with code.
 */
package org.talleto.addon.worker;

import lombok.Builder;

/**
 * Builder leaves unset strings and nested records null and unset booleans false.
 */
@Builder
public record WorkerEventsModel(
        String name,
        String service,
        Meta meta,
        Sample sample,
        String payloadDocumentation,
        boolean supportProjects,
        boolean isAsync,
        String filterType,
        boolean mandatoryFilter,
        String executionRequestType
) {
    @Builder
    public record Meta(
            String description,
            String docUrl
    ) {}

    @Builder
    public record Sample(
            String payload,
            String code
    ) {}
}
