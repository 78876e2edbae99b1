/*
 * Keeps, for each unified event, a list of subscribed consumers in the platform config store,
 * under a key made from a fixed prefix and the event name. Reads go through getConsumersForAction,
 * and each write copies that list, changes it and writes the whole list back. On init, every event
 * that lacks a worker-client consumer gets one with client outbound.
 */
package org.talleto.unifiedevent.registry;

import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;

import org.talleto.config.CentralConfigKey;
import org.talleto.security.access.AccessService;
import org.talleto.spring.Reloadable;
import org.talleto.spring.ReloadableBean;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedOutbound;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.springframework.stereotype.Component;

@AllArgsConstructor
@Component
@Reloadable(beanClass = ConsumerConfig.class, initAfter = {AccessService.class}, listenOn = CentralConfigKey.none)
public class ConsumerConfig implements ReloadableBean {

    protected AccessService accessService;

    private static final String CONSUMER_NAME_PATTERN_PREFIX = "unified.events.draft.";

    public String getAndValidateActionKey(SupportedUnifiedEvents action) {
        // For an event whose getName() returns "x", the key is "unified.events.draft.x".
        return CONSUMER_NAME_PATTERN_PREFIX + action.getName();
    }

    public void setConsumerForAction(SupportedUnifiedEvents action, Consumer consumer, boolean isSecret) {
        // The new ArrayList means the add below never changes the list returned by
        // getConsumersForAction.
        List<Consumer> subscribedConsumers = new ArrayList<>(getConsumersForAction(action));
        // A consumer that is equal to one already stored causes no write at all.
        if (subscribedConsumers.contains(consumer)){
            return;
        }
        subscribedConsumers.add(consumer);
        String actionKey = getAndValidateActionKey(action);
        accessService.getPlatformConfigClient().setConfig(actionKey, subscribedConsumers, isSecret);
    }

    public List<Consumer> getConsumersForAction(SupportedUnifiedEvents action) {
        String actionKey = getAndValidateActionKey(action);
        List<Consumer> consumers = accessService.getPlatformConfigClient().getConfig(actionKey,
                new TypeReference<>() {
                });
        // A missing key gives an empty list, so callers never have to handle null.
        return consumers != null ? consumers : new ArrayList<>();
    }

    public void removeConsumersForAction(SupportedUnifiedEvents event, Consumer consumer) {
        List<Consumer> subscribedConsumers = new ArrayList<>(getConsumersForAction(event));
        // Only the first equal element is removed, and if there is none the unchanged list is
        // still written back.
        subscribedConsumers.remove(consumer);
        String actionKey = getAndValidateActionKey(event);
        accessService.getPlatformConfigClient().setConfig(actionKey, subscribedConsumers, false);
    }

    @Override
    public void init() {
       Consumer consumer = Consumer.builder()
            .name(SupportedConsumers.WORKER_CLIENT)
            .outbound(SupportedOutbound.CLIENT)
            .build();

        for (SupportedUnifiedEvents action : SupportedUnifiedEvents.values()) {
            // The match is by name only, so a stored worker client with other fields is kept, and
            // running init again adds nothing new.
            if (getConsumersForAction(action).stream().noneMatch(c -> c.name() == consumer.name())) {
                setConsumerForAction(action, consumer, false);
            }
        }
    }

}
