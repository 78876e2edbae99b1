/*
 * Immutable registration entry holding a consumer's name, endpoint, outbound channel and filters
 * keyed by criteria type, exposed to the platform as a ConfigurationModel.
 */
package org.talleto.unifiedevent.registry;

import java.util.Map;

import lombok.Builder;

import org.talleto.unifiedevent.constants.FilterCriteriaType;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedOutbound;
import org.talleto.unifiedevent.model.IncludeExclude;
import org.jfrog.access.client.platformconfig.ConfigurationModel;

/**
 * toBuilder lets callers copy an entry with only some fields changed.
 */
@Builder(toBuilder = true)
public record Consumer(SupportedConsumers name, String endpoint, SupportedOutbound outbound,
                       Map<FilterCriteriaType, IncludeExclude> filter) implements ConfigurationModel {
}
