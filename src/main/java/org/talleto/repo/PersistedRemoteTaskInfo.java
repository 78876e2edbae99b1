/*
 * Flat record summarising a persisted remote task, built from a Task by fromBinaryTask.
 */
package org.talleto.repo;

import org.jfrog.rtfs.module.binariesTasks.Task;

public record PersistedRemoteTaskInfo(String sha1, String repoKey, long creationTime, int failuresCount) {
    /**
     * The Task's insertTime becomes creationTime and its failureCount becomes failuresCount.
     */
    public static PersistedRemoteTaskInfo fromBinaryTask(Task binaryTask) {
        return new PersistedRemoteTaskInfo(
                binaryTask.getSha1(),
                binaryTask.getRepoKey(),
                binaryTask.getInsertTime(),
                binaryTask.getFailureCount()
        );
    }
}
