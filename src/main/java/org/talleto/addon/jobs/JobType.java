package org.talleto.addon.jobs;

/**
 * There are different types of jobs that can occur in the system. Each job type corresponds to a
 * specific kind of task that the system performs.
 */
public enum JobType {
  REPLICATION
}
