/*
 * Holds a shared edge-server rejection message and a check that asks the context's addons manager
 * whether the EDGE entitlement is granted; the lookup is repeated on every call.
 */
package org.talleto.util;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

import org.talleto.addon.AddonsManager;
import org.talleto.api.context.ContextHelper;
import org.talleto.entitlement.EntitlementType;

@NoArgsConstructor(access = AccessLevel.PRIVATE)
public class EdgeUtils {

    public final static String NOT_SUPPORTED_FOR_EDGE = "Feature is not supported on edge server.";

    public static boolean isEdgeLicensed() {
        AddonsManager addonsManager = ContextHelper.get().beanForType(AddonsManager.class);
        return addonsManager.isEntitled(EntitlementType.EDGE);
    }
}
