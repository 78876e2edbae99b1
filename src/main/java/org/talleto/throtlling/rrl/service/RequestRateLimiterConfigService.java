package org.talleto.throtlling.rrl.service;

import org.talleto.throtlling.common.service.IRateLimiterConfigService;

/**
 * Request rate limiter configuration service interface
 */
public interface RequestRateLimiterConfigService extends IRateLimiterConfigService {

}
