/*
 * Holds string constants for JSON keys in the request logs. PACKAGE_TYPE, API_GROUP, REPO and
 * REPO_TYPE have the same text as the keys OutboundRequestJsonLayout writes from the MDC.
 */
package org.talleto.logging.layout.request;

import lombok.experimental.UtilityClass;

/**
 * Names of the extra fields written to the request logs.
 */
@UtilityClass
public class RequestExtraFields {

    /**
     * Each value is the exact key that appears in the JSON output, so changing one renames the
     * field for every reader of the logs.
     */
    public static final String PACKAGE_TYPE = "package";
    public static final String API_GROUP = "group";
    public static final String REPO = "repo";
    public static final String REPO_TYPE = "repo_type";
    public static final String EXTERNAL_ID = "xid";
    public static final String TIME_TO_FIRST_BYTE = "ttfb";
    public static final String ARTIFACT_SIZE = "size";
    public static final String REMOTE_DOWNLOAD_TIME = "dtime";
    public static final String REDIRECT_TARGET = "redirect_target";
    public static final String WAITED_TIME = "waited";
    public static final String RANGES_COUNT = "ranges";
    public static final String RANGES_OFFSET = "offset";
    public static final String RANGES_SIZE = "rsize";
    public static final String AQL_QUERY_CHECKSUM = "aql_checksum";
}
