/*
 * Mutable bean grouping a source package's data into nested static classes: package identity,
 * per-file checksums, extra metadata, package list entries, and dependency and conflict lists.
 * Lombok generates getters and setters, and every field stays null until set.
 */
package org.talleto.addon.debian;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class DscInfo {
    private PackageInfo packageInfo;
    /**
     * Each entry pairs one file name with its SHA-256 and SHA-1 checksums and its size.
     */
    private List<FileChecksumInfo> associatedFilesAndChecksums;
    private AdditionalMetadata additionalMetadataLinks;
    private List<PackageListEntry> packageLists;
    private List<String> depends;
    private List<String> conflicts;

    @Getter
    @Setter
    public static class PackageInfo {
        private String source;
        private String version;
        private String architecture;
        private String format;
        /**
         * A list, since one source entry can name several binary packages.
         */
        private List<String> binary;
        private String maintainer;
        private String uploaders;
    }

    @Getter
    @Setter
    public static class FileChecksumInfo {
        private String fileName;
        private String checksumsSha256;
        private String checksumsSha1;
        /**
         * Size is kept as a String, so no numeric parsing or range check happens in this class.
         */
        private String size;
    }

    @Getter
    @Setter
    public static class AdditionalMetadata {
        private String homepage;
        private String standardsVersion;
        private String vcsBrowser;
        private String vcsGit;
    }

    @Getter
    @Setter
    public static class PackageListEntry {
        private String packageName;
        private String type;
        private String section;
        private String priority;
        private String architecture;
    }
}
