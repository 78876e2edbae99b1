/*
 * Stand-in for the maker's Access client (org.jfrog.access.client): issues tokens at random and keeps the
 * platform configuration in memory. This installation has no tenant, so the tenant id is empty.
 */
package org.jfrog.access.client;

import java.util.Optional;

import org.jfrog.access.client.platformconfig.PlatformConfigClient;
import org.jfrog.access.client.token.TokenClient;

public class AccessClient {

    private final TokenClient tokenClient = new TokenClient();
    private final PlatformConfigClient platformConfigClient = new PlatformConfigClient();

    public TokenClient token() {
        return tokenClient;
    }

    public PlatformConfigClient platformConfig() {
        return platformConfigClient;
    }

    public Optional<String> getTenantID() {
        return Optional.empty();
    }
}
