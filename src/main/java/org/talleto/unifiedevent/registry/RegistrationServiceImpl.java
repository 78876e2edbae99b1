package org.talleto.unifiedevent.registry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import lombok.AllArgsConstructor;

import org.talleto.exception.http.NotFoundException;
import org.talleto.unifiedevent.constants.FilterCriteriaType;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedOutbound;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.IncludeExclude;
import org.springframework.stereotype.Service;

@Service
@AllArgsConstructor
public class RegistrationServiceImpl implements RegistrationService {

    protected ConsumerConfig consumerConfig;

    /**
     * Registers a consumer for one or more events with the specified filter criteria.
     * If the consumer doesn't exist, creates a new one. If it exists, updates the endpoint or filter
     * as required:
     * <p>
     * - If overrideFilter is true, the consumer’s entire filter set will be replaced
     *   with the provided filterCriteria.
     * - If overrideFilter is false, the new criteria will be merged with existing filters:
     *   * For each FilterCriteriaType, combine existing include lists with the new ones and
     *     existing exclude lists with the new ones (union of both).
     */
    @Override
    public void registerConsumer(SupportedConsumers consumerName, String url, boolean overrideFilter,
                                 Map<SupportedUnifiedEvents, Map<FilterCriteriaType, IncludeExclude>> filterCriteria) {
        filterCriteria.forEach((event, incomingCriteria) -> {
            Consumer updatedConsumer;
            Map<FilterCriteriaType, IncludeExclude> updatedFilters = incomingCriteria;
            try {
                Consumer eventConsumer = getConsumerRegistration(event, consumerName);
                // Consumer exists => update endpoint or filter
                if (!overrideFilter) {
                    // Incrementally merge filters
                    updatedFilters = appendConsumerFilter(eventConsumer.filter(), incomingCriteria);
                }

                String endpoint = url;
                if (url == null) {
                    endpoint = eventConsumer.endpoint();
                }

                updatedConsumer = eventConsumer.toBuilder()
                    .endpoint(endpoint)
                    .filter(updatedFilters)
                    .build();

                consumerConfig.removeConsumersForAction(event, eventConsumer);
            } catch (NotFoundException e) {
                // Consumer not found => create a new one
                updatedConsumer = Consumer.builder()
                    .name(consumerName)
                    .endpoint(url)
                    .outbound(SupportedOutbound.HTTP)
                    .filter(updatedFilters)
                    .build();
            }
            consumerConfig.setConsumerForAction(event, updatedConsumer, false);
        });
    }

    @Override
    public void unregisterConsumer(SupportedUnifiedEvents eventType, SupportedConsumers name) {
        Consumer eventConsumer = getConsumerRegistration(eventType, name);
        consumerConfig.removeConsumersForAction(eventType, eventConsumer);
    }

    @Override
    public Consumer getConsumerRegistration(SupportedUnifiedEvents eventType, SupportedConsumers consumerName) {
        List<Consumer> eventConsumers = consumerConfig.getConsumersForAction(eventType);
        Optional<Consumer> eventConsumer = eventConsumers.stream()
                .filter(consumer -> consumer.name().equals(consumerName))
                .findFirst();

        if (eventConsumer.isEmpty()) {
            throw new NotFoundException("Consumer not found: " + consumerName);
        }

        return eventConsumer.get();
    }

    /**
     * Appends (merges) the incoming filter criteria into the existing filters
     * for a given event. If any of them is null, the other is used as is.
     */
    protected Map<FilterCriteriaType, IncludeExclude> appendConsumerFilter(
        Map<FilterCriteriaType, IncludeExclude> existingFilters,
        Map<FilterCriteriaType, IncludeExclude> incomingCriteria
    ) {
        if (existingFilters == null) {
            return incomingCriteria;
        }
        if (incomingCriteria == null) {
            return existingFilters;
        }
        Map<FilterCriteriaType, IncludeExclude> mergedFilters = new EnumMap<>(FilterCriteriaType.class);
        mergedFilters.putAll(existingFilters);

        incomingCriteria.forEach((filterType, incoming) -> {
            IncludeExclude existing = mergedFilters.getOrDefault(filterType, IncludeExclude.builder().build());
            IncludeExclude merged = IncludeExclude.builder()
                    .include(mergeListsAsSet(getOrEmpty(existing.include()), getOrEmpty(incoming.include())))
                    .exclude(mergeListsAsSet(getOrEmpty(existing.exclude()), getOrEmpty(incoming.exclude())))
                    .build();
            mergedFilters.put(filterType, merged);
        });

        return mergedFilters;
    }

    protected List<String> getOrEmpty(List<String> list) {
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Merges two lists by concatenating and removing duplicates.
     */
    protected List<String> mergeListsAsSet(List<String> list1, List<String> list2) {
        return Stream.concat(list1.stream(), list2.stream())
                .distinct()
                .toList();
    }

}
