/*
 * Abstracts request rate limiter configuration; Jackson deserializes it as a
 * RequestRateLimitConfig record.
 */
package org.talleto.throtlling.generic.rrl.model;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Set;

@JsonDeserialize(as = RequestRateLimitConfig.class)
public interface IRateLimiterConfig {

    Set<RequestRateLimiterSettings> rlSettings();
}
