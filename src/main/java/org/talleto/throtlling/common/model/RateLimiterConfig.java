/*
 * Wraps a set of RateLimiterSettings in a record.
 */
package org.talleto.throtlling.common.model;

import java.util.Set;

public record RateLimiterConfig(Set<RateLimiterSettings> rlSettings) {

}
