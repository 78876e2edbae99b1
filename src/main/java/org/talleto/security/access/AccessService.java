/*
 * Hands out the client for the Access server and the platform configuration client, plus this
 * server's own service id there.
 */
package org.talleto.security.access;

import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.platformconfig.PlatformConfigClient;
import org.jfrog.access.common.ServiceId;

/**
 * The server's link to the Access server.
 */
public interface AccessService {

    AccessClient getAccessClient();

    PlatformConfigClient getPlatformConfigClient();

    ServiceId getArtifactoryServiceId();
}
