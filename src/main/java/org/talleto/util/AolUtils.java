package org.talleto.util;

import org.talleto.common.ConstantValues;

public final class AolUtils {

    private AolUtils() {
    }

    /** True on Artifactory Online, the hosted service. */
    public static boolean isAol() {
        return ConstantValues.aolEnabled.getBoolean();
    }
}
