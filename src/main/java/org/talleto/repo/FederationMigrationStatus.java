package org.talleto.repo;

public enum FederationMigrationStatus {
    MIGRATION_STARTED(0),
    MIGRATING_EVENTS_TO_RTFS(1),
    /**
     * Indicates that events are processed to RT.
     */
    MIGRATING_EVENTS_TO_RT(1),
    MIGRATION_COMPLETED_WITH_ERRORS(2),
    MIGRATION_COMPLETED(3);

    private final int value; // a way to compare statuses

    FederationMigrationStatus(int value) {
        this.value = value;
    }

    /**
     * @param providedStatus - other status for comparison
     * @return true if the provided status has reached or passed this status, otherwise false.
     */
    public boolean minimumReached(FederationMigrationStatus providedStatus) {
        if (providedStatus == null) {
            return false;
        }
        return value <= providedStatus.value;
    }
}
