/*
 * Enumerates outbound request categories for rate limiting, each pairing a display label with a
 * registry host name; OTHER_REQUEST_OUT carries the literal "none" instead of a host.
 */
package org.talleto.throtlling.rrl.enums;

import lombok.Getter;

import org.talleto.throtlling.common.enums.IRateLimiterType;

@Getter
public enum RequestRateLimiterType implements IRateLimiterType {
    OTHER_REQUEST_OUT("Other", "none"),
    DOCKERHUB_REQUEST_REMOTE_REPO("Dockerhub", "docker.io"),
    QUAY_REQUEST_REMOTE_REPO("Quay", "quay.io"),
    GCR_REQUEST_REMOTE_REPO("GCR", "gcr.io"),
    ;

    private final String message;
    private final String domain;

    RequestRateLimiterType(String message, String domain) {
        this.message = message;
        this.domain = domain;
    }

}
