/*
 * Parses dotted release strings into integer lists and orders them part by part, treating missing
 * parts as zero, so 7.104 and 7.104.0 compare equal.
 */
package org.talleto.version;

import java.util.ArrayList;
import java.util.List;

/**
 * A release version of Artifactory ({@code major.minor.patch}), ordered by its numbers.
 */
public record ArtifactoryVersion(List<Integer> numbers) implements Comparable<ArtifactoryVersion> {

    /** The version of a string such as {@code 7.104.5} (a qualifier after '-' is ignored); null if it is none. */
    public static ArtifactoryVersion fromVersionString(String version) {
        if (version == null || version.isBlank()) {
            return null;
        }
        List<Integer> numbers = new ArrayList<>();
        try {
            // Only the text before the first '-' is split on dots, so 7.104.5-rc1 gives [7, 104,
            // 5]; an empty part, as in 7..1, fails to parse.
            for (String part : version.trim().split("-", 2)[0].split("\\.")) {
                numbers.add(Integer.parseInt(part));
            }
        } catch (NumberFormatException e) {
            return null;
        }
        // Trailing zeros are dropped down to one number, so 7.0.0 becomes [7] and record equality
        // agrees with compareTo.
        while (numbers.size() > 1 && numbers.getLast() == 0) {
            numbers.removeLast();
        }
        return new ArtifactoryVersion(List.copyOf(numbers));
    }

    public boolean before(ArtifactoryVersion other) {
        return compareTo(other) < 0;
    }

    public boolean after(ArtifactoryVersion other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(ArtifactoryVersion other) {
        // The shorter list is padded with zeros: 7.104 against 7.104.5 compares 0 with 5 at index
        // 2 and returns a negative number.
        for (int i = 0; i < Math.max(numbers.size(), other.numbers.size()); i++) {
            int mine = i < numbers.size() ? numbers.get(i) : 0;
            int theirs = i < other.numbers.size() ? other.numbers.get(i) : 0;
            if (mine != theirs) {
                return Integer.compare(mine, theirs);
            }
        }
        return 0;
    }
}
