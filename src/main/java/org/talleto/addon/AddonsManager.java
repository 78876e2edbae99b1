/*
 * Looks up add-ons by type and checks whether an entitlement is granted.
 */
package org.talleto.addon;

import org.talleto.common.addon.Addon;
import org.talleto.entitlement.EntitlementType;

public interface AddonsManager {

    <T extends Addon> T addonByType(Class<T> type);

    boolean isEntitled(EntitlementType entitlementType);
}
