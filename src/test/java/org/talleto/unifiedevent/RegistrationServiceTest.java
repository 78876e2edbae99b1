/*
 * Exercises the consumer registry inside a started test application context. Registering again
 * merges the new filter into the stored entry unless the override flag is set. A null endpoint
 * keeps the stored one. Unregistering a consumer that is not there throws NotFoundException. A
 * second test checks that startup puts the worker client on every supported event and that calling
 * ConsumerConfig.init again does not add it twice.
 */
package org.talleto.unifiedevent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.TestContexts;
import org.talleto.exception.http.NotFoundException;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.unifiedevent.constants.FilterCriteriaType;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedOutbound;
import org.talleto.unifiedevent.model.IncludeExclude;
import org.talleto.unifiedevent.registry.Consumer;
import org.talleto.unifiedevent.registry.ConsumerConfig;
import org.talleto.unifiedevent.registry.RegistrationService;

import java.io.File;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talleto.unifiedevent.constants.FilterCriteriaType.REPO_KEY;
import static org.talleto.unifiedevent.constants.FilterCriteriaType.REPO_TYPE;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_COPY;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_CREATE;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_DELETE;

class RegistrationServiceTest {

    /**
     * Builds a map holding one criterion; include or exclude may be null, as several calls below
     * pass null for exclude.
     */
    static Map<FilterCriteriaType, IncludeExclude> filter(FilterCriteriaType type, List<String> include, List<String> exclude) {
        return Map.of(type, IncludeExclude.builder().include(include).exclude(exclude).build());
    }

    @Test
    void registersMergesOverridesAndUnregisters(@TempDir File home) {
        try (ArtifactoryApplicationContext context = TestContexts.start(home, c -> { })) {
            RegistrationService registration = context.getBean(RegistrationService.class);
            SupportedConsumers xray = SupportedConsumers.XRAY;

            // The first call sets endpoint /a. The second passes a null endpoint and override
            // false, so /a survives, the REPO_KEY include ends up as [libs, apps] and exclude
            // becomes [tmp].
            registration.registerConsumer(xray, "http://127.0.0.1:1/a", false,
                    Map.of(AFTER_CREATE, filter(REPO_KEY, List.of("libs"), null)));
            registration.registerConsumer(xray, null, false,
                    Map.of(AFTER_CREATE, filter(REPO_KEY, List.of("libs", "apps"), List.of("tmp"))));
            Consumer merged = registration.getConsumerRegistration(AFTER_CREATE, xray);
            assertEquals("http://127.0.0.1:1/a", merged.endpoint());
            assertEquals(SupportedOutbound.HTTP, merged.outbound());
            assertEquals(List.of("libs", "apps"), merged.filter().get(REPO_KEY).include());
            assertEquals(List.of("tmp"), merged.filter().get(REPO_KEY).exclude());

            // With override true the stored filter is swapped as a whole: the REPO_KEY criterion
            // is gone, only REPO_TYPE remains, and the endpoint becomes /b.
            registration.registerConsumer(xray, "http://127.0.0.1:1/b", true,
                    Map.of(AFTER_CREATE, filter(REPO_TYPE, List.of("LOCAL"), null)));
            Consumer replaced = registration.getConsumerRegistration(AFTER_CREATE, xray);
            assertEquals("http://127.0.0.1:1/b", replaced.endpoint());
            assertEquals(Map.of(REPO_TYPE, IncludeExclude.builder().include(List.of("LOCAL")).build()), replaced.filter());
            assertEquals(2, context.getBean(ConsumerConfig.class).getConsumersForAction(AFTER_CREATE).size(),
                    "the worker client and the one consumer, replaced in place");

            // The entry for AFTER_COPY is created here with endpoint /c and no criteria; the next
            // call passes a null endpoint and depends on this entry existing.
            registration.registerConsumer(xray, "http://127.0.0.1:1/c", false, Map.of(AFTER_COPY, Map.of()));
            registration.registerConsumer(xray, null, false, Map.of(AFTER_COPY, filter(REPO_KEY, List.of("libs"), null)));
            assertEquals(List.of("libs"), registration.getConsumerRegistration(AFTER_COPY, xray).filter().get(REPO_KEY).include(),
                    "merged into the empty stored filter");

            // AFTER_DELETE was never registered for XRAY. Unregistering it therefore throws
            // NotFoundException instead of being ignored.
            registration.unregisterConsumer(AFTER_CREATE, xray);
            assertThrows(NotFoundException.class, () -> registration.getConsumerRegistration(AFTER_CREATE, xray));
            assertThrows(NotFoundException.class, () -> registration.unregisterConsumer(AFTER_DELETE, xray));
        }
    }

    @Test
    void startRegistersTheWorkerClientForEveryEvent(@TempDir File home) {
        try (ArtifactoryApplicationContext context = TestContexts.start(home, c -> { })) {
            ConsumerConfig config = context.getBean(ConsumerConfig.class);
            // Right after startup, before any registration, each event constant must carry a
            // WORKER_CLIENT consumer with CLIENT outbound.
            for (var event : org.talleto.unifiedevent.constants.SupportedUnifiedEvents.values()) {
                List<Consumer> consumers = config.getConsumersForAction(event);
                assertTrue(consumers.stream().anyMatch(c -> c.name() == SupportedConsumers.WORKER_CLIENT
                        && c.outbound() == SupportedOutbound.CLIENT), event.name());
            }
            // This changes the stored worker client entry. init() is then called again, as on a
            // reload, and the count shows the startup registration is not appended a second time.
            context.getBean(RegistrationService.class).registerConsumer(SupportedConsumers.WORKER_CLIENT, null, false,
                    Map.of(AFTER_CREATE, filter(REPO_KEY, List.of("libs"), null)));
            config.init();
            assertEquals(1, config.getConsumersForAction(AFTER_CREATE).stream()
                    .filter(c -> c.name() == SupportedConsumers.WORKER_CLIENT).count(), "a reload adds no second worker client");
        }
    }
}
