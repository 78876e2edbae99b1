/*
 * Stand-in for the Workers service, the separate server that runs users' code on events: no worker is
 * deployed here, so an event runs no worker and its response is left as it is. Marked @Fallback: a caller's
 * own WorkersAddon bean takes its place.
 */
package org.talleto.addon.worker;

import java.util.List;

import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.jfrog.worker.proto.execution.Action;
import org.springframework.context.annotation.Fallback;
import org.springframework.stereotype.Component;

@Fallback
@Component
public class WorkersAddonImpl implements WorkersAddon {

    @Override
    public void run(SupportedUnifiedEvents event, Object... args) {
    }

    @Override
    public void runWorker(Action action, Object... args) {
    }

    @Override
    public List<WorkerEventsModel> getAvailableEvents() {
        return List.of();
    }

    @Override
    public void runWorkerAutoInjectedSecurityAndRepoConfig(Action action, Object... args) {
    }

    @Override
    public void runWorkerAsyncAutoInjectedSecurityAndRepoConfig(Action action, Object... args) {
    }
}
