/*
 * Lombok-built record carrying an event payload, its descriptive strings and two header maps; a
 * null in any @NonNull component makes construction throw.
 */
package org.talleto.jfbus;

import java.util.Map;

import lombok.Builder;
import lombok.NonNull;
import lombok.Singular;

@Builder
public record UemV2PublishRequest(
        @NonNull Object data,
        @NonNull String source,
        @NonNull String type,
        @NonNull String subject,
        @NonNull String dataSchema,
        @NonNull String entityType,
        String partitionKeyOverride,
        String id,
        @Singular("eventHeader") Map<String, String> eventHeaders,
        @Singular("transportHeader") Map<String, String> transportHeaders
) {}
