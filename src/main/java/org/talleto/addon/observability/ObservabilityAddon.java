package org.talleto.addon.observability;

import jakarta.ws.rs.core.Response;

import java.io.IOException;
import java.util.List;

import lombok.NonNull;

import org.talleto.api.request.ArtifactoryResponse;
import org.talleto.common.addon.Addon;
import org.talleto.repo.RepoPath;
import org.talleto.util.UnsupportedByLicenseException;

public interface ObservabilityAddon extends Addon {
    UnsupportedByLicenseException OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION = new UnsupportedByLicenseException("Observability is only available on Pro+ licensed Artifactory instances.");

    /**
     * Adds the log file specified by the AddLogRequest to its repo.
     *
     * @param request AddLogRequest
     * @return Response
     */
    default Response addLogToRepo(AddLogRequest request) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Retrieves info on the logs under the new, failed and successful consolidation paths.
     *
     * @param newPath         RepoPath New
     * @param failurePath     RepoPath Failed Consolidation
     * @param successPath     RepoPath Consolidated
     * @param maxResults      int
     * @return Response
     */
    default Response getLogInfo(RepoPath newPath, RepoPath failurePath, RepoPath successPath, int maxResults) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Returns specified log file.
     *
     * @param repoPath RepoPath
     * @param res      ArtifactoryResponse
     * @throws IOException IOException
     */
    default void downloadLogFile(RepoPath repoPath, ArtifactoryResponse res) throws IOException {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Moves the specified log file to a new status folder.
     *
     * @param pathTo   RepoPath
     * @param pathFrom RepoPath
     */
    default void moveLogFileToNewStatusFolder(RepoPath pathTo, RepoPath pathFrom) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Deletes the specified log file.
     *
     * @param path RepoPath
     */
    default void deleteLogFile(RepoPath path) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Deletes multiple log files.
     *
     * @param repoKey String
     * @param paths List of Strings
     */
    default void deleteLogFiles(@NonNull String repoKey, @NonNull List<String> paths) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }

    /**
     * Cleans up log files based on the provided log type, status, and number of days.
     *
     * @param logType String
     * @param logStatus String
     * @param numOfDays int
     */
    default void cleanupLogFiles(@NonNull String logType, @NonNull String logStatus, int numOfDays) {
        throw OBSERVABILITY_UNSUPPORTED_OPERATION_EXCEPTION;
    }
}
