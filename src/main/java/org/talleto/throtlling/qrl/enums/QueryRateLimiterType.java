/*
 * Enumerates kinds of database query rate limiting. Each kind carries a log message template whose
 * three placeholders take, in order, the limit, the period in milliseconds and the throttled
 * percentage.
 */
package org.talleto.throtlling.qrl.enums;

import lombok.Getter;

import org.talleto.throtlling.common.enums.IRateLimiterType;

@Getter
public enum QueryRateLimiterType implements IRateLimiterType {
    DEFAULT("Artifactory database queries have reached the set limit ({} per {} ms). Throttling has been applied ({}% of the time) to protect system health."),
    LOW_PRIORITY("Artifactory database queries of low priority tasks have reached the set limit ({} per {} ms). Throttling has been applied ({}% of the time) to protect system health."),
    SYSTEM("")
    ;
    private final String message;

    QueryRateLimiterType(String message) {
        this.message = message;
    }

}
