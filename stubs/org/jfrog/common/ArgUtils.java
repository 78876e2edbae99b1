/*
 * Stand-in for the maker's argument checks (org.jfrog.common).
 */
package org.jfrog.common;

public final class ArgUtils {

    private ArgUtils() {
    }

    public static String requireMaxLength(String value, int maxLength, String message) {
        if (value != null && value.length() > maxLength) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }
}
