/*
 * Flags replication paths that could escape their base: absolute paths, any character outside
 * letters, digits, slash, dot, underscore, colon and hyphen, or a "." or ".." segment. Blank input
 * counts as not escaping.
 */
package org.talleto.util;

import static lombok.AccessLevel.PRIVATE;

import java.util.regex.Pattern;

import lombok.NoArgsConstructor;

import org.apache.commons.lang3.StringUtils;

@NoArgsConstructor(access = PRIVATE)
public abstract class DockerReplicationPathValidator {

    private static final String SEGMENT_SEPARATOR = "/";
    private static final String CURRENT_DIR = ".";
    private static final String PARENT_DIR = "..";
    // Allowed charset for replication paths. Anything outside is rejected to prevent path escaping.
    private static final Pattern DISALLOWED_CHAR = Pattern.compile("[^A-Za-z0-9/._:-]");

    public static boolean isEscapingPath(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        return path.startsWith(SEGMENT_SEPARATOR)
                || containsDisallowedChar(path)
                || containsDotSegment(path);
    }

    private static boolean containsDisallowedChar(String path) {
        return DISALLOWED_CHAR.matcher(path).find();
    }

    private static boolean containsDotSegment(String path) {
        // StringUtils.split drops empty segments, so "a//b" yields "a" and "b"; only whole "." or
        // ".." segments match, so "..a" passes this check.
        for (String segment : StringUtils.split(path, SEGMENT_SEPARATOR)) {
            if (CURRENT_DIR.equals(segment) || PARENT_DIR.equals(segment)) {
                return true;
            }
        }
        return false;
    }

}
