/*
 * Marker type for rate limiter kinds, read from JSON by RateLimiterTypeDeserializer.
 */
package org.talleto.throtlling.common.enums;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(using = RateLimiterTypeDeserializer.class)
public interface IRateLimiterType {
}
