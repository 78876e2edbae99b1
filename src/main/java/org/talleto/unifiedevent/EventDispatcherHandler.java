/*
 * Fans a unified event out to registered dispatchers. Enabled dispatchers are split by their sync
 * flag. Async ones are fired on a shared pool without waiting. A single sync dispatcher runs
 * inline; otherwise sync dispatchers run in parallel on the pool while the caller blocks for their
 * responses. Dispatcher failures are logged, not thrown. The pool is built once per instance
 * during field initialization, and its caller-runs rejection policy makes the submitting thread do
 * the work when the queue is full.
 */
package org.talleto.unifiedevent;

import jakarta.annotation.Nonnull;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import lombok.extern.slf4j.Slf4j;

import org.talleto.api.context.ContextHelper;
import org.talleto.common.ConstantValues;
import org.talleto.concurrent.ArtifactoryExecutor;
import org.talleto.concurrent.ArtifactoryExecutorFactory;
import org.talleto.concurrent.ThreadPoolConfig;
import org.talleto.unifiedevent.dispatchers.EventDispatcher;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component
public class EventDispatcherHandler {

    /**
     * Created during field initialization, before the constructor body runs, so the pool exists
     * even when no dispatchers are injected.
     */
    private final ArtifactoryExecutor executorService = initExecutor();

    private final List<EventDispatcher> eventDispatchers;

    public EventDispatcherHandler(@Autowired(required = false) List<EventDispatcher> eventDispatchers) {
        // Spring passes null when no EventDispatcher beans exist because injection is optional;
        // the empty list lets dispatchEvent iterate without a null check and return an empty
        // result.
        this.eventDispatchers = Objects.requireNonNullElseGet(eventDispatchers, List::of);
    }

    public <T> List<DispatcherResponse> dispatchEvent(EventEnvelope<T> unifiedEvent) {
        List<EventDispatcher> syncDispatchers = new ArrayList<>();
        List<EventDispatcher> asyncDispatchers = new ArrayList<>();
        // Disabled dispatchers are skipped entirely; the log prints the sync flag as true or
        // false, not a kind name.
        for (EventDispatcher dispatcher : eventDispatchers) {
            if (!dispatcher.isEnabled()) {
                log.debug("Found disabled {} dispatcher: {}", dispatcher.isSync(), dispatcher);
                continue;
            }
            log.debug("Available {} dispatcher found: {}", dispatcher.isSync(), dispatcher);
            (dispatcher.isSync() ? syncDispatchers : asyncDispatchers).add(dispatcher);
        }
        // Async dispatch starts before the sync work so the two overlap; these futures are never
        // awaited.
        sendEventToAsyncDispatchers(asyncDispatchers, unifiedEvent);
        log.debug("Total sync dispatchers to send the event to: {}", syncDispatchers.size());
        // A single sync dispatcher is called on the caller's thread, avoiding a pool hop; if it
        // throws, an empty list is returned rather than a list holding null.
        if (syncDispatchers.size() == 1) {
            try {
                return List.of(syncDispatchers.getFirst().dispatchEvent(unifiedEvent));
            } catch (Exception exception) {
                log.warn("Sync dispatcher '{}' has exception '{}' on event '{}'",
                        syncDispatchers.getFirst(), exception.getMessage(), unifiedEvent);
                return List.of();
            }
        }
        // Also reached with zero sync dispatchers, in which case allOf over nothing completes at
        // once and the result is empty.
        return sendEventToSyncDispatchers(syncDispatchers, unifiedEvent);
    }

    /**
     * Results keep the input order, and a failed dispatcher contributes a null entry; for example,
     * three dispatchers where the second fails give [r1, null, r3]. The list from toList() is
     * unmodifiable.
     */
    public <T> List<DispatcherResponse> sendEventToSyncDispatchers(List<EventDispatcher> syncDispatchers, EventEnvelope<T> unifiedEvent) {
        List<CompletableFuture<DispatcherResponse>> futures = new ArrayList<>();
        syncDispatchers.forEach(dispatcher -> futures.add(CompletableFuture
                .supplyAsync(() -> dispatcher.dispatchEvent(unifiedEvent), executorService)
                .exceptionally(exception -> {
                    log.warn("Sync dispatcher '{}' thread pool has exception '{}' on event '{}'",
                            dispatcher, exception.getMessage(), unifiedEvent);
                    return null;
                })));
        // Waits for every future; exceptionally has already mapped failures to null, so neither
        // this join nor the per-future joins below throw for dispatcher errors.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();
        return futures.stream().map(CompletableFuture::join).toList();
    }

    public <T> void sendEventToAsyncDispatchers(List<EventDispatcher> asyncDispatchers, EventEnvelope<T> unifiedEvent) {
        log.debug("Total async dispatchers to send the event to: {}", asyncDispatchers.size());
        // Fire-and-forget: the futures are discarded, so callers cannot observe completion, and
        // with CallerRunsPolicy a full queue makes the caller run the dispatch itself.
        asyncDispatchers.forEach(dispatcher -> CompletableFuture
                .runAsync(() -> dispatcher.dispatchEvent(unifiedEvent), executorService)
                .exceptionally(exception -> {
                    log.warn("Async dispatcher '{}' has exception '{}' on event '{}'",
                            dispatcher, exception.getMessage(), unifiedEvent);
                    return null;
                }));
    }

    @Nonnull
    public ArtifactoryExecutor initExecutor() {
        return ArtifactoryExecutorFactory.newClassicThreadPool(ThreadPoolConfig.builder()
                        .corePoolSize(ConstantValues.unifiedEventDispatcherCorePoolSize.getInt())
                        .maxThreads(ConstantValues.unifiedEventDispatcherMaxThreads.getInt())
                        .keepAliveTimeout(ConstantValues.unifiedEventDispatcherKeepAliveTimeoutSecs.getInt())
                        .keepAliveTimeoutTimeUnit(TimeUnit.SECONDS)
                        .queue(new ArrayBlockingQueue<>(ConstantValues.unifiedEventDispatcherQueueSize.getInt()))
                        .threadNameFormat("unified-event-%s")
                        .rejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy())
                        .build(),
                ContextHelper.get(), true);
    }

}
