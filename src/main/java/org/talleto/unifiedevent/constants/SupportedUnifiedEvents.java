/*
 * Enumerates the unified events, each with three strings: an upper-case name equal to the
 * constant's own name, a camel-case id, and a dotted type under the org.talleto prefix. Jackson
 * writes a constant as its type string, and JfbusTopicConfig builds the remote-download topic name
 * from that same string. isAfterRepoConfigEvent sorts constants by the prefix of their constant
 * name.
 */
package org.talleto.unifiedevent.constants;

import com.fasterxml.jackson.annotation.JsonValue;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SupportedUnifiedEvents {
    /**
     * Arguments follow the field order name, id, type for the generated constructor. Reordering or
     * inserting constants changes ordinals, and with them the iteration order of EnumMap maps
     * keyed by this type.
     */
    AFTER_BUILD_INFO_SAVE("AFTER_BUILD_INFO_SAVE", "afterBuildInfoSave", "org.talleto.afterBuildInfoSave"),
    AFTER_COPY("AFTER_COPY", "afterCopy", "org.talleto.afterCopy"),
    AFTER_CREATE("AFTER_CREATE", "afterCreate", "org.talleto.afterCreate"),
    AFTER_DELETE("AFTER_DELETE", "afterDelete", "org.talleto.afterDelete"),
    AFTER_DOWNLOAD("AFTER_DOWNLOAD", "afterDownload", "org.talleto.afterDownload"),
    AFTER_DOWNLOAD_ERROR("AFTER_DOWNLOAD_ERROR", "afterDownloadError", "org.talleto.afterDownloadError"),
    AFTER_MOVE("AFTER_MOVE", "afterMove", "org.talleto.afterMove"),
    AFTER_PROPERTY_CREATE("AFTER_PROPERTY_CREATE", "afterPropertyCreate", "org.talleto.afterPropertyCreate"),
    AFTER_PROPERTY_DELETE("AFTER_PROPERTY_DELETE", "afterPropertyDelete", "org.talleto.afterPropertyDelete"),
    /**
     * Its type string is also the topic name of JfbusTopicConfig.AFTER_REMOTE_DOWNLOAD.
     */
    AFTER_REMOTE_DOWNLOAD("AFTER_REMOTE_DOWNLOAD", "afterRemoteDownload", "org.talleto.afterRemoteDownload"),
    /**
     * These three constants are the only ones whose names start with "AFTER_REPO_", and they match
     * the repository group in JfbusTopicConfig.
     */
    AFTER_REPO_CREATE("AFTER_REPO_CREATE", "afterRepoCreate", "org.talleto.afterRepoCreate"),
    AFTER_REPO_DELETE("AFTER_REPO_DELETE", "afterRepoDelete", "org.talleto.afterRepoDelete"),
    AFTER_REPO_UPDATE("AFTER_REPO_UPDATE", "afterRepoUpdate", "org.talleto.afterRepoUpdate"),
    ALT_ALL_RESPONSES("ALT_ALL_RESPONSES", "altAllResponses", "org.talleto.altAllResponses"),
    ALT_REMOTE_CONTENT("ALT_REMOTE_CONTENT", "altRemoteContent", "org.talleto.altRemoteContent"),
    ALT_REMOTE_PATH("ALT_REMOTE_PATH", "altRemotePath", "org.talleto.altRemotePath"),
    BEFORE_BUILD_INFO_SAVE("BEFORE_BUILD_INFO_SAVE", "beforeBuildInfoSave", "org.talleto.beforeBuildInfoSave"),
    BEFORE_COPY("BEFORE_COPY", "beforeCopy", "org.talleto.beforeCopy"),
    BEFORE_CREATE("BEFORE_CREATE", "beforeCreate", "org.talleto.beforeCreate"),
    BEFORE_DELETE("BEFORE_DELETE", "beforeDelete", "org.talleto.beforeDelete"),
    BEFORE_DELETE_REPLICATION("BEFORE_DELETE_REPLICATION", "beforeDeleteReplication", "org.talleto.beforeDeleteReplication"),
    BEFORE_DIRECTORY_REPLICATION("BEFORE_DIRECTORY_REPLICATION", "beforeDirectoryReplication", "org.talleto.beforeDirectoryReplication"),
    BEFORE_DOWNLOAD("BEFORE_DOWNLOAD", "beforeDownload", "org.talleto.beforeDownload"),
    BEFORE_DOWNLOAD_REQUEST("BEFORE_DOWNLOAD_REQUEST", "beforeDownloadRequest", "org.talleto.beforeDownloadRequest"),
    BEFORE_FILE_REPLICATION("BEFORE_FILE_REPLICATION", "beforeFileReplication", "org.talleto.beforeFileReplication"),
    BEFORE_MOVE("BEFORE_MOVE", "beforeMove", "org.talleto.beforeMove"),
    BEFORE_PROPERTY_CREATE("BEFORE_PROPERTY_CREATE", "beforePropertyCreate", "org.talleto.beforePropertyCreate"),
    BEFORE_PROPERTY_DELETE("BEFORE_PROPERTY_DELETE", "beforePropertyDelete", "org.talleto.beforePropertyDelete"),
    BEFORE_PROPERTY_REPLICATION("BEFORE_PROPERTY_REPLICATION", "beforePropertyReplication", "org.talleto.beforePropertyReplication"),
    BEFORE_REMOTE_DOWNLOAD("BEFORE_REMOTE_DOWNLOAD", "beforeRemoteDownload", "org.talleto.beforeRemoteDownload"),
    BEFORE_REMOTE_INFO("BEFORE_REMOTE_INFO", "beforeRemoteInfo", "org.talleto.beforeRemoteInfo"),
    /**
     * The BEFORE_REPO_ constants fail the "AFTER_REPO_" prefix test and have no topic config.
     */
    BEFORE_REPO_CREATE("BEFORE_REPO_CREATE", "beforeRepoCreate", "org.talleto.beforeRepoCreate"),
    BEFORE_REPO_DELETE("BEFORE_REPO_DELETE", "beforeRepoDelete", "org.talleto.beforeRepoDelete"),
    BEFORE_REPO_UPDATE("BEFORE_REPO_UPDATE", "beforeRepoUpdate", "org.talleto.beforeRepoUpdate"),
    BEFORE_STATISTICS_REPLICATION("BEFORE_STATISTICS_REPLICATION", "beforeStatisticsReplication", "org.talleto.beforeStatisticsReplication"),
    BEFORE_UPLOAD("BEFORE_UPLOAD", "beforeUpload", "org.talleto.beforeUpload");

    /**
     * Lombok generates getName() for this field, separate from the final Enum.name(); in every
     * constant both return the same text.
     */
    private final String name;
    private final String id;
    /**
     * Jackson writes a constant as this string, so AFTER_COPY becomes "org.talleto.afterCopy"
     * rather than "AFTER_COPY".
     */
    @JsonValue
    private final String type;

    /**
     * Reads Enum.name(), not the name field. AFTER_REMOTE_DOWNLOAD gives false because
     * "AFTER_REMOTE" differs from "AFTER_REPO_", while AFTER_REPO_UPDATE gives true.
     */
    public boolean isAfterRepoConfigEvent() {
        return name().startsWith("AFTER_REPO_");
    }
}
