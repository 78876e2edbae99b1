/*
 * Stand-in for the server's Access service: hands out the Access client stand-in and its platform config,
 * and this server's service id.
 */
package org.talleto.security.access;

import org.talleto.common.home.ArtifactoryHome;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.platformconfig.PlatformConfigClient;
import org.jfrog.access.common.ServiceId;
import org.springframework.stereotype.Service;

@Service
public class AccessServiceImpl implements AccessService {

    private final AccessClient accessClient = new AccessClient();
    private final ServiceId serviceId = new ServiceId("jfrt", ArtifactoryHome.get().getServerId());

    @Override
    public AccessClient getAccessClient() {
        return accessClient;
    }

    @Override
    public PlatformConfigClient getPlatformConfigClient() {
        return accessClient.platformConfig();
    }

    @Override
    public ServiceId getArtifactoryServiceId() {
        return serviceId;
    }
}
