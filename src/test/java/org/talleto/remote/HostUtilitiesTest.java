/*
 * Exercises host-level helpers and a few components from a started context. The main and
 * maintenance Tomcat ports are resolved from a system property, from the system.yaml of a bound
 * home, or from registered Catalina connector MBeans. Other tests cover when a tenant id is
 * offered, how remote registry defaults switch with the deployment, and how node version strings
 * compare. bindHome writes and binds a fresh home each time it is called, and the after-each hook
 * clears artifactory.* properties so flags such as aolEnabled do not carry over.
 */
package org.talleto.remote;

import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.TestContexts;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.repo.config.RemoteRegistry;
import org.talleto.repo.http.DenyListCacheHolderService;
import org.talleto.repo.http.HttpConnectionPoolMonitorService;
import org.talleto.repo.http.mbean.HTTPConnectionPool;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.util.ArtifactoryNodeVersionComparator;
import org.talleto.util.EdgeUtils;
import org.talleto.util.TenantIdProvider;
import org.talleto.util.TomcatListeningDetector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class HostUtilitiesTest {

    /**
     * A per-test directory that bindHome places a new home inside on every call, so one test can
     * rebind several times.
     */
    @TempDir
    Path dir;

    @AfterEach
    void clearSettings() {
        System.clearProperty("artifactory.port");
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("artifactory."));
    }

    /**
     * Writes the YAML as etc/system.yaml under a new home and binds that home globally, replacing
     * the home bound before.
     */
    void bindHome(String systemYaml) throws IOException {
        Path home = Files.createTempDirectory(dir, "home");
        Files.createDirectories(home.resolve("etc"));
        Files.writeString(home.resolve("etc/system.yaml"), systemYaml);
        ArtifactoryHome.bind(new ArtifactoryHome(home.toFile()));
    }

    @Test
    void tomcatPortsFromPropertySystemYamlAndConnectorMBeans() throws Exception {
        bindHome("artifactory:\n  port: 8082\n  entrypoints:\n    internalPort: 8046\n"
                + "  tomcat:\n    maintenanceConnector:\n      port: 8092\n");
        // The artifactory.port property takes precedence over system.yaml.
        System.setProperty("artifactory.port", "9000");
        assertEquals(9000, TomcatListeningDetector.detectMainListeningPort());
        System.clearProperty("artifactory.port");
        // Without the property, entrypoints.internalPort 8046 is chosen over port 8082, and the
        // maintenance port comes from tomcat.maintenanceConnector.
        assertEquals(8046, TomcatListeningDetector.detectMainListeningPort());
        assertEquals(8092, TomcatListeningDetector.getMaintenancePort());
        // With only port 8082 in the file, that becomes the main port and the maintenance port
        // falls back to 8091.
        bindHome("artifactory:\n  port: 8082\n");
        assertEquals(8082, TomcatListeningDetector.detectMainListeningPort());
        assertEquals(8091, TomcatListeningDetector.getMaintenancePort());

        // With an empty system.yaml, ports come from Connector MBeans on the platform server. The
        // http connector at 8081 is picked as main over the one at 8091, the maintenance port seen
        // above, and the https connector at 8443 is reported separately.
        bindHome("");
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        ObjectName http = new ObjectName("Catalina:type=Connector,port=8081,address=\"127.0.0.1\"");
        ObjectName maintenance = new ObjectName("Catalina:type=Connector,port=8091");
        ObjectName https = new ObjectName("Catalina:type=Connector,port=8443");
        server.registerMBean(new Connector("http"), http);
        server.registerMBean(new Connector("http"), maintenance);
        server.registerMBean(new Connector("https"), https);
        // The MBeans are unregistered in finally because the platform server outlives the test;
        // once they are gone, no https port is found.
        try {
            assertEquals(8081, TomcatListeningDetector.detectMainListeningPort());
            assertEquals(Optional.of(8443), TomcatListeningDetector.detectHttpsListeningPort());
            // The endpoint name joins the protocol, nio, the connector address with its quotes
            // removed, and the port.
            assertEquals("http-nio-127.0.0.1-8081", TomcatListeningDetector.detectMainListeningEndpoint());
        } finally {
            server.unregisterMBean(http);
            server.unregisterMBean(maintenance);
            server.unregisterMBean(https);
        }
        assertEquals(Optional.empty(), TomcatListeningDetector.detectHttpsListeningPort());
    }

    @Test
    void tenantIdOnlyOnlineWithTheHeaderEnabled() throws IOException {
        // The tenant id is shared.system.technicalServerName, offered only once both the tenant-id
        // header flag and aolEnabled are true.
        bindHome("shared:\n  system:\n    technicalServerName: acme\n");
        assertEquals(Optional.empty(), TenantIdProvider.getTenantId());
        System.setProperty("artifactory.tenantIdHeaderEnabled", "true");
        assertEquals(Optional.empty(), TenantIdProvider.getTenantId(), "not on Artifactory Online");
        System.setProperty("artifactory.aolEnabled", "true");
        assertEquals(Optional.of("acme"), TenantIdProvider.getTenantId());
    }

    @Test
    void remoteRegistryDefaultsDependOnTheDeployment() {
        // A registry with a DefaultState is default only on its matching deployment: ONPREM while
        // aolEnabled is unset, AOL once it is true. ofDefault gives a default registry and of
        // gives a non-default one.
        RemoteRegistry aolOnly = new RemoteRegistry("https://a", "a", RemoteRegistry.DefaultState.AOL);
        RemoteRegistry onPremOnly = new RemoteRegistry("https://b", "b", RemoteRegistry.DefaultState.ONPREM);
        assertTrue(RemoteRegistry.ofDefault("https://c", "c").isDefault());
        assertFalse(RemoteRegistry.of("https://d", "d").isDefault());
        assertTrue(onPremOnly.isDefault() && !aolOnly.isDefault());
        System.setProperty("artifactory.aolEnabled", "true");
        assertTrue(aolOnly.isDefault() && !onPremOnly.isDefault());
    }

    @Test
    void nodeVersionsCompareByTheirNumbers() {
        // Versions compare number by number, so 7.9.2 is before 7.10.0, 7.104 equals 7.104.0, and
        // the -rc1 suffix does not stop 7.117.1 being after 7.117.0. An empty, non-numeric or null
        // version makes each of these comparisons false.
        ArtifactoryNodeVersionComparator comparator = new ArtifactoryNodeVersionComparator();
        assertTrue(comparator.isVersionEqual("7.104.0", "7.104"));
        assertTrue(comparator.isVersionBefore("7.9.2", "7.10.0"));
        assertTrue(comparator.isVersionAfter("7.117.1-rc1", "7.117.0"));
        assertFalse(comparator.isVersionBefore("", "7.1.0"));
        assertFalse(comparator.isVersionAfter("7.1.0", "latest"));
        assertFalse(comparator.isVersionEqual("7.1.0", null));
    }

    @Test
    void serverComponentsAndEdgeLicence(@TempDir Path home) {
        // Starts a full context on a temporary home; with no licence installed, Edge licensing
        // reads as off.
        try (ArtifactoryApplicationContext context = TestContexts.start(home.toFile(), c -> { })) {
            assertFalse(EdgeUtils.isEdgeLicensed(), "no licence is installed");

            PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager();
            HTTPConnectionPool pool = new HTTPConnectionPool(manager);
            HttpConnectionPoolMonitorService monitor = context.getBean(HttpConnectionPoolMonitorService.class);
            // After registration under a repo key, the monitor hands back the very same pool
            // instance for that key.
            monitor.monitorHttpPool("npm-remote", pool);
            assertSame(pool, monitor.getConnectionPools().get("npm-remote").get());

            DenyListCacheHolderService denyList = context.getBean(DenyListCacheHolderService.class);
            // The deny-list cache and the redirect deny-list cache are separate objects.
            assertNotSame(denyList.getDenyListCache(), denyList.getDenyListRedirectCache());
        }
    }
}
