/*
 * Holds one request rate limit entry: a name, a domain suffix, permits per time frame in
 * milliseconds and an includeHead flag.
 */
package org.talleto.throtlling.generic.rrl.model;

import jakarta.annotation.Nonnull;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Request Rate Limiter Settings
 */
@Data
@ToString
@EqualsAndHashCode(exclude = {"name", "permitsPerTimeFrame", "timeFrameMillis", "includeHead"})
@NoArgsConstructor
@AllArgsConstructor
public class RequestRateLimiterSettings {
    private String name;
    // Only domainSuffix enters equals and hashCode, so a set keeps one entry per suffix.
    @Nonnull
    private String domainSuffix;
    private int permitsPerTimeFrame;
    private int timeFrameMillis;
    private boolean includeHead;
}
