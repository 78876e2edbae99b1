/*
 * Supplies tenant context for a setup that reports multi-tenancy as disabled, taking the tenant id
 * from the AccessService's client where one exists.
 */
package org.talleto.tenant;

import org.talleto.security.access.AccessService;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.multitenant.TenantContextProvider;

/**
 * {@link TenantContextProvider} implementation that uses the default single-tenant behavior.
 */
public class ArtifactoryDefaultTenantContextProvider implements TenantContextProvider {
    private static final String SINGLE_TENANT = "single-tenant";
    private final AccessService accessService;

    public ArtifactoryDefaultTenantContextProvider(AccessService accessService) {
        this.accessService = accessService;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public String getTenantId() {
        AccessClient accessClient = accessService.getAccessClient();
        // Falls back to the single-tenant id when the access client is null or its tenant id is
        // empty.
        return accessClient != null ? accessClient.getTenantID().orElse(SINGLE_TENANT) : SINGLE_TENANT;
    }
}
