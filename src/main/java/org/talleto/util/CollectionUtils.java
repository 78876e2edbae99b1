/*
 * Null-safe collection check: true only for a non-null collection holding at least one element.
 */
package org.talleto.util;

import java.util.Collection;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CollectionUtils {

    public static boolean notNullOrEmpty(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }
}
