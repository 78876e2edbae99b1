package org.talleto.exception;

/**
 * Thrown by a worker to stop the action that its event reports.
 */
public class WorkerStopException extends RuntimeException {

    public WorkerStopException(String message) {
        super(message);
    }
}
