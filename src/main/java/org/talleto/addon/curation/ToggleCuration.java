/*
 * Immutable record of curation switches: three boolean flags plus a set of package types whose
 * JSON form is read by a custom deserializer.
 */
package org.talleto.addon.curation;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

import org.talleto.common.repo.PackageType;

public record ToggleCuration (
    boolean enabled,
    boolean blockDownloadEnabled,
    boolean indexVersionsCompliantEnabled,
    @JsonDeserialize(using = ForceCVSPackagesDeserializer.class)
    Set<PackageType> forceCVSPackages
) {
    public ToggleCuration {
        // The compact constructor routes the incoming set through emptyIfNull before the field is
        // assigned.
        forceCVSPackages = ForceCVSPackagesParser.emptyIfNull(forceCVSPackages);
    }
}
