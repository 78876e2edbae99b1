/*
 * Event header that carries only which supported unified event occurred.
 */
package org.talleto.unifiedevent.model.artifact;

import lombok.Builder;

import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;

@Builder(toBuilder = true)
public record Headers(
        SupportedUnifiedEvents eventName
) {}
