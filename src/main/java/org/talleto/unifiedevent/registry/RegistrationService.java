/*
 * Contract for managing consumer registrations, each identified by an event type and a consumer
 * name.
 */
package org.talleto.unifiedevent.registry;

import java.util.Map;

import org.talleto.unifiedevent.constants.FilterCriteriaType;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.IncludeExclude;

public interface RegistrationService {
    /**
     * filterCriteria holds one filter map per event type, in the same shape as Consumer.filter.
     */
    void registerConsumer(SupportedConsumers consumerName, String url, boolean overrideFilter,
                            Map<SupportedUnifiedEvents, Map<FilterCriteriaType, IncludeExclude>> filterCriteria);
    void unregisterConsumer(SupportedUnifiedEvents eventType, SupportedConsumers consumerName);
    /**
     * Looks up the Consumer registered for a single event type and consumer name.
     */
    Consumer getConsumerRegistration(SupportedUnifiedEvents eventType, SupportedConsumers consumerName);
}
