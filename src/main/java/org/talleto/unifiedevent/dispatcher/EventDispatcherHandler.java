/*
 * Fans one unified artifact event out to every enabled dispatcher in parallel on a dedicated
 * thread pool and gathers their responses. The constructor builds the pool once and treats a
 * missing dispatcher list as empty. dispatchEvent submits one task per enabled dispatcher, waits
 * for all of them, and returns results in submission order, with null standing in for any
 * dispatcher that threw.
 */
package org.talleto.unifiedevent.dispatcher;

import jakarta.annotation.Nonnull;

import java.util.ArrayList;
import java.util.List;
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
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.artifact.UnifiedArtifactEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Slf4j
@Component("unifiedArtifactEventDispatcherHandler")
public class EventDispatcherHandler {

    private final ArtifactoryExecutor executorService;
    private final List<EventDispatcher> eventDispatchers;

    public EventDispatcherHandler(@Autowired(required = false) List<EventDispatcher> eventDispatchers) {
        this.executorService = initExecutor();
        // With required=false, Spring passes null when no EventDispatcher beans exist; the empty
        // list makes dispatchEvent return an empty list.
        this.eventDispatchers = eventDispatchers != null ? eventDispatchers : new ArrayList<>();
    }

    public List<DispatcherResponse> dispatchEvent(UnifiedArtifactEvent unifiedEvent) {
        List<CompletableFuture<DispatcherResponse>> futures = new ArrayList<>();
        eventDispatchers.stream()
                .filter(EventDispatcher::isEnabled)
                .forEach(dispatcher ->
                        futures.add(CompletableFuture.supplyAsync(() -> dispatcher.dispatchEvent(unifiedEvent), executorService)
                                .exceptionally(exception -> {
                                    log.warn("Exception occurred during event dispatch: {}", exception.getMessage());
                                    // Returning null keeps the failed dispatcher's slot, so with
                                    // three enabled dispatchers where the second throws, the
                                    // result is [r1, null, r3].
                                    return null;
                                }))
                );
        // Blocks the calling thread until every task ends; afterwards each join below returns at
        // once and cannot throw, since failures were already turned into null.
        CompletableFuture.allOf(futures.toArray(new CompletableFuture[0])).join();

        return futures.stream()
                .map(CompletableFuture::join)
                .toList();
    }

    @Nonnull
    public ArtifactoryExecutor initExecutor() {
        // When all max threads are busy and the bounded queue is full, CallerRunsPolicy runs the
        // dispatch on the submitting thread, slowing the caller rather than dropping the event.
        return ArtifactoryExecutorFactory.newClassicThreadPool(
                ThreadPoolConfig.builder()
                        .corePoolSize(ConstantValues.unifiedEventDispatcherCorePoolSize.getInt())
                        .maxThreads(ConstantValues.unifiedEventDispatcherMaxThreads.getInt())
                        .keepAliveTimeout(ConstantValues.unifiedEventDispatcherKeepAliveTimeoutMinute.getInt())
                        .keepAliveTimeoutTimeUnit(TimeUnit.MINUTES)
                        .queue(new ArrayBlockingQueue<>(ConstantValues.unifiedEventDispatcherQueueSize.getInt()))
                        .threadNameFormat("unified-event-%s")
                        .rejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy())
                        .build(),
                ContextHelper.get(), true);
    }
}
