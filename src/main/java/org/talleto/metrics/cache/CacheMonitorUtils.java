package org.talleto.metrics.cache;

import java.util.Set;

import lombok.experimental.UtilityClass;

@UtilityClass
public class CacheMonitorUtils {

    public static boolean shouldIgnore(String cacheName, Class<?> ownerClass, Set<String> packagesToIgnore,
                                       Set<String> classesToIgnore, Set<String> cachesToIgnore) {
        // First, look for the cache name and the owner class
        if (cachesToIgnore.contains(cacheName) ||
                classesToIgnore.contains(ownerClass.getName()) ||
                classesToIgnore.contains(ownerClass.getSimpleName())) {
            return true;
        }
        // Now go by package
        if (!packagesToIgnore.isEmpty()) {
            String packageName = ownerClass.getPackage().getName();
            while (!packageName.isEmpty()) {
                // Look for the package name of the class
                if (packagesToIgnore.contains(packageName)) {
                    return true;
                }
                // Check up the hierarchy
                int index = packageName.lastIndexOf('.');
                packageName = (index < 0) ? "" : packageName.substring(0, index);
            }
        }
        return false;
    }
}
