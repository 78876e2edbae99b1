/*
 * Registers the HA event message work queue as a Spring bean, taking its worker count from
 * configuration and its per-key conflict guard from the HA common addon.
 */
package org.talleto.addon.ha;

import jakarta.annotation.Nonnull;

import org.talleto.addon.AddonsManager;
import org.talleto.common.ConstantValues;
import org.talleto.workqueue.WorkQueueInfo;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Contains the definition of HA related workqueues
 */
@Configuration
public class HaWorkQueueInfoConfig {
    public static final String HA_EVENT_MESSAGES_WQ_NAME = "HA Event Messages";

    @Bean
    public WorkQueueInfo haEventsWorkQueueInfo(@Nonnull AddonsManager addonsManager) {
        // The lambda looks up the addon on each call, not when the bean is created.
        return new WorkQueueInfo(ConstantValues.haMessagesWorkers.getInt(), HA_EVENT_MESSAGES_WQ_NAME,
                (key, info) -> addonsManager.addonByType(HaCommonAddon.class).getConflictsGuard(key));
    }
}
