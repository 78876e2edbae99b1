/*
 * Combines a reloadable bean and a build promotion interceptor into one type.
 */
package org.talleto.repo.interceptor;

import org.talleto.sapi.interceptor.BuildPromotionInterceptor;
import org.talleto.spring.ReloadableBean;

public interface BuildPromotionInterceptors extends ReloadableBean, BuildPromotionInterceptor {
}
