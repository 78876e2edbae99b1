/*
 * Supplies the tenant id from a system configuration key, but only while the header flag is on and
 * AolUtils.isAol holds; the first lookup result is cached for later calls.
 */
package org.talleto.util;

import java.util.Optional;

import org.talleto.common.ConstantValues;
import org.talleto.common.home.ArtifactoryHome;

public final class TenantIdProvider {

    public static final String X_JFROG_SRC_TENANT_ID = "X-Jfrog-Src-Tenant-Id";
    private static final String SHARED_SYSTEM_TECHNICAL_SERVER_NAME = "shared.system.technicalServerName";

    /**
     * Null means not yet loaded, while a cached empty Optional records an absent value; two racing
     * first calls may each load it.
     */
    private static volatile Optional<String> cachedTenantId;

    private TenantIdProvider() {
    }

    public static Optional<String> getTenantId() {
        // These checks run before the cache, so turning the flag off returns empty even after a
        // value was cached.
        if (!ConstantValues.tenantIdHeaderEnabled.getBoolean() || !AolUtils.isAol()) {
            return Optional.empty();
        }

        // Caches both present and empty values
        if (cachedTenantId != null) {
            return cachedTenantId;
        }

        cachedTenantId = ArtifactoryHome.get()
                .getSysConfig()
                .get(SHARED_SYSTEM_TECHNICAL_SERVER_NAME);

        return cachedTenantId;
    }
}
