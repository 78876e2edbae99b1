/*
 * Delivers an event synchronously to every consumer registered for its type and merges their
 * answers into one DispatcherResponse. Each consumer goes through the OutboundDispatcher whose map
 * key equals the name of the consumer's outbound. With exactly one consumer the call runs on the
 * caller's thread. With any other count, including zero, each consumer gets a task on a bounded
 * pool, and the caller waits until all of them finish. A consumer that throws is logged and does
 * not stop the others.
 */
package org.talleto.unifiedevent.dispatchers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.common.ConstantValues;
import org.talleto.concurrent.ArtifactoryExecutor;
import org.talleto.concurrent.ArtifactoryExecutorFactory;
import org.talleto.concurrent.ThreadPoolConfig;
import org.talleto.security.access.AccessService;
import org.talleto.unifiedevent.dispatchers.outbound.OutboundDispatcher;
import org.talleto.unifiedevent.mapper.DispatcherResponseMapper;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.registry.Consumer;
import org.talleto.unifiedevent.registry.ConsumerConfig;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class SyncEventDispatcherImpl implements EventDispatcher {

    protected AccessService accessService;
    protected ConsumerConfig consumerConfig;
    protected Map<String, OutboundDispatcher> outboundDispatchers;
    /**
     * Built once in the constructor and shared by all multi-consumer dispatches made through this
     * instance.
     */
    protected final ArtifactoryExecutor executorService;

    public SyncEventDispatcherImpl(
            AccessService accessService,
            ConsumerConfig consumerConfig,
            Map<String, OutboundDispatcher> outboundDispatchers) {
        this.accessService = accessService;
        this.consumerConfig = consumerConfig;
        this.outboundDispatchers = outboundDispatchers;
        // Reads the pool sizes from ConstantValues, and the context from ContextHelper, once at
        // construction time.
        this.executorService = initExecutor();
    }

    @Override
    public <T> DispatcherResponse dispatchEvent(EventEnvelope<T> unifiedEvent) {
        List<Consumer> consumers = consumerConfig.getConsumersForAction(unifiedEvent.type());

        log.debug("Total sync consumers to send the event to: {}", consumers.size());
        // With zero consumers, the code falls through to the pool path. allOf over an empty array
        // completes at once, and the mapper receives an empty list.
        if (consumers.size() == 1) {
            try {
                // a failing consumer should not block execution, so fall back to shouldProceed = true
                DispatcherResponse response = sendRequestToConsumer(consumers.getFirst(), unifiedEvent);
                // sendRequestToConsumer returns null when the outbound is missing, so this list
                // can hold a single null element.
                return DispatcherResponseMapper.toConsolidatedDispatcherResponse(Collections.singletonList(response));
            } catch (Exception e) {
                log.warn("Sync consumer '{}' has exception '{}' on event '{}'", consumers.getFirst(), e.getMessage(), unifiedEvent);
                return DispatcherResponse.builder().shouldProceed(true).build();
            }
        }

        return sendEventToSyncConsumers(consumers, unifiedEvent);
    }

    protected <T> DispatcherResponse sendEventToSyncConsumers(List<Consumer> consumers, EventEnvelope<T> unifiedEvent) {
        List<CompletableFuture<DispatcherResponse>> futures = new ArrayList<>();
        // Futures are added in consumer order, so the merged results keep that order.
        // exceptionally turns a consumer's exception into a null result, so the joins below do not
        // throw for consumer errors.
        consumers.forEach(consumer ->
                futures.add(
                        CompletableFuture.supplyAsync(() -> sendRequestToConsumer(consumer, unifiedEvent), executorService)
                                .exceptionally(e ->{
                            log.warn("Sync consumer '{}' thread pool has exception '{}' on event '{}'", consumer, e.getMessage(), unifiedEvent);
                          return null;})));
        // Blocks the caller until every consumer finishes, with no timeout, so the slowest
        // consumer sets how long the dispatch takes.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        // After allOf has completed, each join returns at once. The list passed to the mapper can
        // contain nulls from failed or unrouted consumers.
        return DispatcherResponseMapper.toConsolidatedDispatcherResponse(futures.stream().map(CompletableFuture::join).toList());
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSync() {
        return true;
    }

    protected <T> DispatcherResponse sendRequestToConsumer(Consumer consumer, EventEnvelope<T> unifiedEvent) {
        // When no dispatcher is registered under the outbound's name, the result is null instead
        // of an exception, and the event is not sent to that consumer.
        OutboundDispatcher outboundDispatcher = outboundDispatchers.get(consumer.outbound().getName());
        if (outboundDispatcher == null) {
            log.warn("No outbound dispatcher: {}, found for consumer: {}", consumer.outbound(),consumer.name());
            return null;
        }
        log.debug("Sending event to sync consumer: '{}' Using outbound: '{}'", consumer, outboundDispatcher);
        return outboundDispatcher.dispatchEvent(consumer, unifiedEvent);
    }

    @Nonnull
    private ArtifactoryExecutor initExecutor() {
        // CallerRunsPolicy makes the dispatching thread run the task itself when every thread is
        // busy and the queue is full. For example, with 4 max threads and a queue of 10, the 15th
        // concurrent task runs inline rather than being rejected.
        ThreadPoolConfig threadPoolConfig = ThreadPoolConfig.builder()
                .corePoolSize(ConstantValues.syncEventDispatcherCorePoolSize.getInt())
                .maxThreads(ConstantValues.syncEventDispatcherMaxThreads.getInt())
                .keepAliveTimeout(ConstantValues.syncEventDispatcherKeepAliveTimeoutSecs.getInt())
                .keepAliveTimeoutTimeUnit(TimeUnit.SECONDS)
                .queue(new ArrayBlockingQueue<>(ConstantValues.syncEventDispatcherQueueSize.getInt()))
                .threadNameFormat("sync-event-dispatcher-%s")
                .rejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy()).build();
        return ArtifactoryExecutorFactory.newClassicThreadPool(threadPoolConfig, ContextHelper.get(), true);
    }
}
