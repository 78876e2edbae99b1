package org.talleto.addon.jobs;

/**
 * Enum representing the various statuses that a job can have during its lifecycle.
 *
 * <ul>
 *   <li>{@link #RUNNING} - The job is currently in progress and actively running.
 *   <li>{@link #STOPPED} - The job has been explicitly stopped by user or system action before
 *       completion.
 *   <li>{@link #FAILED} - The job has encountered one or more errors during execution and did not
 *       complete successfully.
 *   <li>{@link #FINISHED} - The job has completed all its tasks and finished.
 * </ul>
 */
public enum JobStatus {
  RUNNING,
  STOPPED,
  FAILED,
  FINISHED
}
