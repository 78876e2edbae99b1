/*
 * Holds one call-home event's fields as an immutable value built through a Lombok builder.
 */
package org.talleto.metrics.callhome;

import lombok.Builder;
import lombok.Data;

/**
 * Represents the metadata that needs to be stored for every event
 *
 */
@Data
@Builder
public class CallHomeDataModel {
    private final String service;
    /**
     * Stays "NA" only when the builder never sets it; passing null explicitly stores null.
     */
    @Builder.Default
    private final String packageType = "NA";
    private final String tool;
    private final String action;
    /**
     * Being a primitive, statusCode is 0 when the builder omits it, whereas the Long lengths are
     * null.
     */
    private final int statusCode;
    private final String statusFamily;
    private final Long requestContentLength;
    private final Long responseContentLength;
    private final String remoteAddress;
    private final String userAgent;
    @Builder.Default
    private final String repoType = "NA";
}
