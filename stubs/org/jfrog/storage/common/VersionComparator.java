/*
 * Stand-in for the maker's node version comparator (org.jfrog.storage.common).
 */
package org.jfrog.storage.common;

public interface VersionComparator {

    boolean isVersionEqual(String myVersion, String otherVersion);

    boolean isVersionBefore(String myVersion, String otherVersion);

    boolean isVersionAfter(String myVersion, String otherVersion);
}
