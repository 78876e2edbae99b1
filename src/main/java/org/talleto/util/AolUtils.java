package org.talleto.util;

import lombok.experimental.UtilityClass;

import org.talleto.common.ConstantValues;

@UtilityClass
public class AolUtils {

    /** True on Artifactory Online, the hosted service. */
    public static boolean isAol() {
        return ConstantValues.aolEnabled.getBoolean();
    }
}
