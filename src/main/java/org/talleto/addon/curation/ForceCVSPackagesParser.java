package org.talleto.addon.curation;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Optional;
import java.util.Set;

import org.talleto.common.repo.PackageType;

/**
 * Converts {@code force_cvs_packages} values into a normalized set of {@link PackageType}.
 * Values that do not map to a known {@link PackageType} are dropped.
 */
public final class ForceCVSPackagesParser {

    private ForceCVSPackagesParser() {
    }

    /**
     * Empty-safe accessor for a set of {@link PackageType}. Returns {@link Set#of()}
     * when {@code raw} is null or empty. Never performs any string parsing.
     */
    public static Set<PackageType> emptyIfNull(Set<PackageType> raw) {
        if (raw == null || raw.isEmpty()) {
            return Set.of();
        }
        return Set.copyOf(raw);
    }

    /**
     * Converts a list of raw strings into a set of {@link PackageType} by case-insensitive
     * enum name. Unknown / blank entries are dropped.
     */
    public static Set<PackageType> fromStrings(Collection<String> raw) {
        if (raw == null || raw.isEmpty()) {
            return Set.of();
        }
        Set<PackageType> result = new LinkedHashSet<>();
        for (String value : raw) {
            parseString(value)
                    .ifPresent(result::add);
        }
        return Set.copyOf(result);
    }

    private static Optional<PackageType> parseString(String raw) {
        if (raw == null || raw.isBlank()) {
            return Optional.empty();
        }
        String normalized = raw.trim();
        try {
            return Optional.of(PackageType.valueOf(normalized.toUpperCase()));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }
}
