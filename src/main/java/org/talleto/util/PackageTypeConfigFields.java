package org.talleto.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * Keys of a repository's package-type configuration.
 */
@Getter
@AllArgsConstructor
public enum PackageTypeConfigFields {
    /**
     * The stored key is the string in parentheses, not the constant's name.
     */
    AUTH_URL("authUrl");

    private final String key;
}
