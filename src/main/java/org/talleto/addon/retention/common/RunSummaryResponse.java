/*
 * Data objects describe one retention policy run as a response made of four parts: the policy's
 * identity and outcome, timing, item counts and sizes, and the policy's configuration. The
 * configuration nests schedule, target and cleanup criteria. Lombok generates accessors, equals,
 * hashCode, toString and a builder for each class. The all-args constructor is package-private and
 * carries ConstructorProperties, so a mapper that reads that annotation can build instances by
 * property name. Code outside the package creates instances through builder().
 */
package org.talleto.addon.retention.common;

import java.beans.ConstructorProperties;
import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

/**
 * Every ConstructorProperties list in this file must keep the order of its class's field
 * declarations, because AllArgsConstructor takes parameters in field order; reordering fields
 * without the list would bind values to the wrong properties.
 */
@Data
@Builder
@AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"policySummary", "executionSummary",
        "processedItemsSummary", "runConfiguration"})))
public class RunSummaryResponse{
    private PolicySummary policySummary;
    private ExecutionSummary executionSummary;
    private ProcessedItemsSummary processedItemsSummary;
    private RunConfiguration runConfiguration;
    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"policyName", "runId", "dryRun", "status", "triggeredBy" })))
    public static class PolicySummary {
        private String policyName;
        // runId is a boxed Integer and can be null, while the primitive fields fall back to 0 or
        // false when the builder is not given them.
        private Integer runId;
        // Lombok names the getter isDryRun because the field is a primitive boolean.
        private boolean dryRun;
        private String status;
        private String triggeredBy;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"startedAt", "finishedAt", "durationMillis" })))
    public static class ExecutionSummary {
        // Start and finish times are plain strings, and nothing here checks their format.
        private String startedAt;
        private String finishedAt;
        // durationMillis is not computed from startedAt and finishedAt; the builder's caller
        // supplies it.
        private long durationMillis;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"itemType", "totalItems", "processedItems", "failedItems",
            "processedPhysicalSizeBytes", "processedVirtualSizeBytes" })))
    public static class ProcessedItemsSummary {
        private String itemType;
        private long totalItems;
        private long processedItems;
        private long failedItems;
        private long processedPhysicalSizeBytes;
        private long processedVirtualSizeBytes;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({ "createdAt", "createdBy",  "modifiedAt",
            "modifiedBy", "schedule", "description", "skipTrashCan", "target", "cleanupCriteria" })))
    public static class RunConfiguration {
        private String createdAt;
        private String createdBy;
        private String modifiedAt;
        private String modifiedBy;
        private Schedule schedule;
        private String description;
        private boolean skipTrashCan;
        private Target target;
        private CleanupCriteria cleanupCriteria;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"cronExpression", "maxRunDurationMillis" })))
    public static class Schedule {
        private String cronExpression;
        private long maxRunDurationMillis;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"reposIncluded", "reposExcluded", "packageTypes",
            "packagesIncluded", "packagesExcluded", "includeAllProjects", "projectsIncluded"})))
    public static class Target {
        // The lists are stored as given and stay null if the builder never sets them.
        private List<String> reposIncluded;
        private List<String> reposExcluded;
        private List<String> packageTypes;
        private List<String> packagesIncluded;
        private List<String> packagesExcluded;
        private boolean includeAllProjects;
        private List<String> projectsIncluded;
    }

    @Data
    @Builder
    @AllArgsConstructor(access = AccessLevel.PACKAGE, onConstructor = @__(@ConstructorProperties({"createdBefore", "lastDownloadedBeforeInDays",
            "keepLastNVersions" })))
    public static class CleanupCriteria {
        // createdBefore is a string, while the other two criteria are numeric.
        private String createdBefore;
        private long lastDownloadedBeforeInDays;
        private long keepLastNVersions;
    }
}
