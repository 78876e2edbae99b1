/*
 * Priority levels that are parsed from text.
 */
package org.talleto.repo;

public enum RepoPriority {
    HIGH, STANDARD, UNKNOWN;

    /**
     * Matching ignores case: "High" gives HIGH, while null or "low" gives UNKNOWN.
     */
    public static RepoPriority getPriority(String priorityLevel) {
        if (priorityLevel == null) {
            return UNKNOWN;
        }
        return switch (priorityLevel.toLowerCase()) {
            case "high" -> HIGH;
            case "standard" -> STANDARD;
            default -> UNKNOWN;
        };
    }
}
