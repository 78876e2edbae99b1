/*
 * Stand-in for the maker's federation binary task (org.jfrog.rtfs.module.binariesTasks): a binary to fetch for a
 * repository, when it was queued and how often it failed.
 */
package org.jfrog.rtfs.module.binariesTasks;

import lombok.Value;

@Value
public class Task {
    String sha1;
    String repoKey;
    long insertTime;
    int failureCount;
}
