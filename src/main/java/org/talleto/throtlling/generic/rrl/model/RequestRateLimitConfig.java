/*
 * Record implementation of IRateLimiterConfig holding the request settings set.
 */
package org.talleto.throtlling.generic.rrl.model;

import java.util.Set;

public record RequestRateLimitConfig(Set<RequestRateLimiterSettings> rlSettings) implements IRateLimiterConfig {

}
