/*
 * Declares a build promotion interceptor interface that has no methods at all.
 */
package org.talleto.sapi.interceptor;

public interface BuildPromotionInterceptor {
}
