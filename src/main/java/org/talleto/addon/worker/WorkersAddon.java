/*
 * Addon contract for triggering workers and listing the events they accept. Callers pass either a
 * unified event to run or, through three methods deprecated for removal, an Action.
 */
package org.talleto.addon.worker;

import java.util.List;

import lombok.NonNull;

import org.talleto.common.addon.Addon;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.jfrog.worker.proto.execution.Action;

/**
 * Workers addon interface
 */
public interface WorkersAddon extends Addon {

    void run(@NonNull SupportedUnifiedEvents event, Object... args);

    @Deprecated(since = "7.101.0", forRemoval = true)
    void runWorker(@NonNull Action action, Object... args);

    /**
     * Each entry describes one event through WorkerEventsModel.
     */
    List<WorkerEventsModel> getAvailableEvents();

    @Deprecated(since = "7.117.0", forRemoval = true)
    void runWorkerAutoInjectedSecurityAndRepoConfig(@NonNull Action action, Object... args);

    @Deprecated(since = "7.117.0", forRemoval = true)
    void runWorkerAsyncAutoInjectedSecurityAndRepoConfig(@NonNull Action action, Object... args);

}
