package org.talleto.addon.retention;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

@NoArgsConstructor
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@ToString
@Getter
@Setter
@EqualsAndHashCode
public final class RetentionStatsDetails {
    /**
     * Number of retention policies.
     */
    long policiesCount;

    // counters of runs, successes and failures.
    // count of archive runs the system has done.
    long archiveRunCount;
    // the number of successful archive run files
    long archiveSuccessCount;
    // the number of failed archive run files
    long archiveFailureCount;
    // the size of files that were successfully archived
    long archiveSuccessSize;
    // the size of files that failed to archive
    long archiveFailureSize;
    // the number of restore runs
    long restoreRunCount;
    // the number of restore files that completed successfully
    long restoreSuccessCount;
    // the number of failed restore files
    long restoreFailureCount;
    // the size of files that were successfully restored
    long restoreSuccessSize;
    // the size of files that failed to restore
    long restoreFailureSize;
}
