/*
 * Stand-in for the maker's binary-store outbound request MDC keys (org.jfrog.storage.binstore.ifc.model).
 */
package org.jfrog.storage.binstore.ifc.model;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum BinaryRequestOutKeys {
    KEY_DATE_TIME("binary.out.datetime"),
    KEY_REPO("binary.out.repo"),
    KEY_METHOD("binary.out.method"),
    KEY_URL("binary.out.url"),
    KEY_SHA1("binary.out.sha1"),
    KEY_LENGTH("binary.out.length"),
    KEY_STATUS("binary.out.status"),
    KEY_DURATION("binary.out.duration");

    private final String keyName;
}
