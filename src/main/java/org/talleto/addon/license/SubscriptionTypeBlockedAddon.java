/*
 * Runtime-retained annotation for types, holding subscription types that reflection can read while
 * the program runs.
 */
package org.talleto.addon.license;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.jfrog.common.platform.subscription.SubscriptionType;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SubscriptionTypeBlockedAddon {
  /**
   * Has no default, so every use must supply it.
   */
  SubscriptionType[] subscriptionType();
}
