/*
 * Declares a rate limiter settings type with no fields or methods.
 */
package org.talleto.throtlling.common.model;

public class RateLimiterSettings {
}
