/*
 * A workers addon for tests: run appends its first argument, cast to an event envelope, to a
 * thread-safe list that tests read back. When stopMessage is set, run then throws
 * WorkerStopException so a test can make the worker veto an event. The other worker entry points
 * throw UnsupportedOperationException, and no available events are reported.
 */
package org.talleto.unifiedevent;

import org.jfrog.worker.proto.execution.Action;
import org.talleto.addon.worker.WorkerEventsModel;
import org.talleto.addon.worker.WorkersAddon;
import org.talleto.exception.WorkerStopException;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.EventEnvelope;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The workers service as a caller hands it in: records each event, and stops it when given a message.
 */
public class RecordingWorkersAddon implements WorkersAddon {

    public final List<EventEnvelope<?>> events = new CopyOnWriteArrayList<>();
    public volatile String stopMessage;

    @Override
    public void run(SupportedUnifiedEvents event, Object... args) {
        // The envelope is recorded before the stop check, so a stopped event still shows up in
        // events; a non-envelope first argument fails here with ClassCastException.
        events.add((EventEnvelope<?>) args[0]);
        if (stopMessage != null) {
            throw new WorkerStopException(stopMessage);
        }
    }

    @Override
    public void runWorker(Action action, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<WorkerEventsModel> getAvailableEvents() {
        return List.of();
    }

    @Override
    public void runWorkerAutoInjectedSecurityAndRepoConfig(Action action, Object... args) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void runWorkerAsyncAutoInjectedSecurityAndRepoConfig(Action action, Object... args) {
        throw new UnsupportedOperationException();
    }
}
