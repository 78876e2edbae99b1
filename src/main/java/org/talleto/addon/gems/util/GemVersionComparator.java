package org.talleto.addon.gems.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lombok.NonNull;
import lombok.experimental.UtilityClass;

/**
 * Utility class to parse gem versions, and compare them
 */
@UtilityClass
public class GemVersionComparator {

    private static final Pattern VERSION_SEGMENT_PATTERN = Pattern.compile("\\d+|[a-zA-Z]+");

    /**
     * Compare two gem versions based on their segments.
     * It parses the gem version name, separates it into segments, and compares them.
     * It assumes the gem versions are supposed to be valid ones.
     * We're not supporting cases like (1.1.1.darwin) vs. (1.1.1 universal-darwin)
     *
     * @param first  the first gem version to compare
     * @param second the second gem version to compare
     * @return a positive value if first > second, a negative value if first < second, 0 if equal
     */
    public static int compareVersions(String first, String second) {

        if (first == null && second == null) {
            return 0;
        }
        if (first == null) {
            return -1;
        }
        if (second == null) {
            return 1;
        }

        List<Comparable<?>> leftSegments = parseVersion(first);
        List<Comparable<?>> rightSegments = parseVersion(second);

        return compareSegments(leftSegments, rightSegments);
    }

    /**
     * Parses a gem version string into its segments.
     *
     * @param version The gem version to parse.
     * @return A list of segments.
     */
    public static List<Comparable<?>> parseVersion(String version) {
        List<Comparable<?>> segments = new ArrayList<>();
        Matcher matcher = VERSION_SEGMENT_PATTERN.matcher(version);
        while (matcher.find()) {
            String segment = matcher.group();
            if (segment.matches("\\d+")) { // if segment is a number
                segments.add(Long.parseLong(segment));
            } else { // if segment contains letters
                segments.add(segment);
            }
        }
        return segments;
    }

    /**
     * Compares two lists of Comparable objects.
     *
     * @param leftSegments  left gem version segments.
     * @param rightSegments right gem version segments.
     * @return a positive value if leftSegments is greater than rightSegments, a negative value if smaller, 0 if equal.
     */
    public static int compareSegments(@NonNull List<Comparable<?>> leftSegments, @NonNull List<Comparable<?>> rightSegments) {
        int maxLength = Math.max(leftSegments.size(), rightSegments.size());
        for (int i = 0; i < maxLength; i++) {
            Comparable<?> leftSegment = getValueFromSegment(i, leftSegments);
            Comparable<?> rightSegment = getValueFromSegment(i, rightSegments);
            if (!leftSegment.equals(rightSegment)) {
                if (leftSegment instanceof Number && rightSegment instanceof String) {
                    return 1;
                } else if (leftSegment instanceof String && rightSegment instanceof Number) {
                    return -1;
                } else {
                    int result;
                    if (leftSegment instanceof Number && rightSegment instanceof Number) {
                        Long leftLong = Long.parseLong(leftSegment.toString());
                        Long rightLong = Long.parseLong(rightSegment.toString());
                        result = leftLong.compareTo(rightLong);
                    } else {
                        result = leftSegment.toString().compareTo(rightSegment.toString());
                    }
                    if (result != 0) {
                        return result;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Retrieves the value from a segment list at a specified index.
     *
     * @param index   the index to retrieve the value from.
     * @param segment the segment list to retrieve the value from.
     * @return the value at the specified index in the segment list, or 0 if the index is out of bounds.
     */
    private static Comparable<?> getValueFromSegment(int index, List<Comparable<?>> segment) {
        return index < segment.size() ? segment.get(index) : Integer.valueOf(0);
    }
}
