package org.talleto.logging;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The logs that the JSON layouts write: each line names its log under the log key.
 */
@Getter
@AllArgsConstructor
public enum SaasLogNames {
    SERVICE_LOG("artifactory-service"),
    ACCESS_LOG("artifactory-access"),
    REQUEST_LOG("artifactory-request"),
    OUTBOUND_REQUEST_LOG("artifactory-request-out"),
    STORAGE_OUTBOUND_REQUEST_LOG("artifactory-binarystore-request-out"),
    SERVICE_FEDERATION_LOG("artifactory-federation-service"),
    CLEANUP_AUDIT_LOG("artifactory-cleanup-audit");

    private final String logName;

    public String getLogKey() {
        return "log_name";
    }
}
