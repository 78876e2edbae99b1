package org.talleto.util;

import com.google.common.annotations.VisibleForTesting;
import com.jfrog.sysconf.SysConfig;

import java.lang.management.ManagementFactory;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import lombok.SneakyThrows;
import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.talleto.common.home.ArtifactoryHome;

/**
 * Finds Tomcat connector ports and endpoints using system properties, SysConfig and the platform
 * MBean server.
 */
@Slf4j
@UtilityClass
public class TomcatListeningDetector {

    public final static String SYS_ARTIFACTORY_PORT = "artifactory.port";
    public final static String SYS_ARTIFACTORY_ENTRY_POINTS_INTERNAL_PORT = "artifactory.entrypoints.internalPort";
    public final static String SYS_MAINTENANCE_ARTIFACTORY_PORT = "artifactory.tomcat.maintenanceConnector.port";
    private final static String HTTP_NIO_CONNECTOR_ENDPOINT_TEMPLATE = "http-nio-%s-%d";
    private final static int ARTIFACTORY_PREFERRED_PORT = 8081;
    private final static int ARTIFACTORY_MAINTENANCE_PREFERRED_PORT = 8091;
    private final static String PROPERTY_KEY_PORT = "port";
    private final static String PROPERTY_KEY_ADDRESS = "address";
    private final static String DEFAULT_ADDRESS = "127.0.0.1";
    private final static String QUERY_MBEANS_ALL = "*:*";
    private final static String QUERY_MBEANS_CONNECTORS = "*:type=Connector,*";
    private final static int NO_LISTENING_PORT = -1;
    private final static String HTTPS_SCHEME = "https";
    private final static String SCHEME_ATTRIBUTE = "scheme";

    /**
     * Detect the main HTTP connector's listening port.
     * Order of precedence:
     *   1. JVM system property: artifactory.port
     *   2. SysConfig key: artifactory.entrypoints.internalPort → artifactory.port
     *   3. JMX Tomcat MBean query (fallback)
     *
     * @return The port number of the main HTTP connector, or -1 if not found
     */
    public static int detectMainListeningPort() {
        // 1. Try JVM system property "artifactory.port"
        return detectMainPortFromSystemProperty()
                // 2. Try SysConfig keys "artifactory.entrypoints.internalPort" → "artifactory.port"
                .or(TomcatListeningDetector::detectMainPortFromSysConfig)
                // 3. Fallback to JMX Tomcat MBean
                .orElseGet(TomcatListeningDetector::detectMainPortFromTomcatMBean);
    }

    /**
     * Detect the HTTPS connector port from JMX Tomcat MBeans.
     * Unlike {@link #detectMainListeningPort()}, this method does NOT check system properties
     * or SysConfig.
     *
     * @return The HTTPS connector port, or empty if no HTTPS connector is found
     */
    public static Optional<Integer> detectHttpsListeningPort() {
        try {
            MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
            Set<ObjectName> connectors = mbs.queryNames(new ObjectName(QUERY_MBEANS_CONNECTORS), null);
            return connectors.stream()
                    .filter(c -> isHttpsConnector(mbs, c))
                    .map(TomcatListeningDetector::getPort)
                    .findFirst();
        } catch (Exception e) {
            log.warn("Failed to detect HTTPS connector port from JMX: {}", e.getMessage());
            return Optional.empty();
        }
    }

    private static boolean isHttpsConnector(MBeanServer mbs, ObjectName connector) {
        try {
            // A null or non-string scheme attribute compares unequal, so such a connector counts
            // as non-HTTPS.
            return HTTPS_SCHEME.equals(mbs.getAttribute(connector, SCHEME_ATTRIBUTE));
        } catch (Exception e) {
            log.debug("Failed to read '{}' attribute for connector {}: {}", SCHEME_ATTRIBUTE, connector,
                    e.getMessage());
            return false;
        }
    }

    /**
     * Detect the main listening endpoint.
     *
     * @return The main listening endpoint
     * @throws MalformedObjectNameException
     */
    @SneakyThrows
    public static String detectMainListeningEndpoint() {
        // The detected port becomes the preferred port for the connector lookup. If it is -1, no
        // connector matches it, so the lookup falls back to the first connector that is not on the
        // maintenance port.
        int mainListeningPort = TomcatListeningDetector.detectMainListeningPort();
        ObjectName mainConnector = TomcatListeningDetector.getMainConnector(mainListeningPort);
        // This is null only when there are no MBeans or no connectors. When connectors exist but
        // none qualifies, findMainConnector throws IllegalStateException instead.
        if (mainConnector == null) {
            String errMsg = "Cannot determine main listening endpoint, main connector not found";
            log.error(errMsg);
            throw new IllegalStateException(errMsg);
        }
        String address = mainConnector.getKeyProperty(PROPERTY_KEY_ADDRESS);
        address = address != null? address.replace("\"", "") : DEFAULT_ADDRESS;
        return HTTP_NIO_CONNECTOR_ENDPOINT_TEMPLATE.formatted(address, mainListeningPort);
    }

    private static Optional<Integer> detectMainPortFromSystemProperty() {
        // A set but non-numeric system property is logged and skipped, so detection moves on to
        // SysConfig.
        return Optional.ofNullable(System.getProperty(SYS_ARTIFACTORY_PORT))
                .flatMap(port -> parsePort(port, SYS_ARTIFACTORY_PORT));
    }

    private static Optional<Integer> detectMainPortFromSysConfig() {
        SysConfig sysConfig = ArtifactoryHome.get().getSysConfig();

        // internalPort wins over artifactory.port. An unparsable internalPort yields empty, so
        // artifactory.port is tried next.
        return sysConfig.get(SYS_ARTIFACTORY_ENTRY_POINTS_INTERNAL_PORT)
                .flatMap(port -> parsePort(port, SYS_ARTIFACTORY_ENTRY_POINTS_INTERNAL_PORT))
                .or(() -> sysConfig.get(SYS_ARTIFACTORY_PORT)
                        .flatMap(port -> parsePort(port, SYS_ARTIFACTORY_PORT)));
    }

    private static Optional<Integer> parsePort(String portStr, String propertyKey) {
        try {
            // Any int is accepted. There is no range check, so values like 0 or 70000 pass
            // through.
            return Optional.of(Integer.parseInt(portStr));
        } catch (NumberFormatException e) {
            log.warn("Invalid port value: '{}' from key: '{}'", portStr, propertyKey);
            return Optional.empty();
        }
    }

    public static int getMaintenancePort() {
        return ArtifactoryHome.get()
                .getSysConfig()
                .getInt(SYS_MAINTENANCE_ARTIFACTORY_PORT, ARTIFACTORY_MAINTENANCE_PREFERRED_PORT);
    }

    /**
     * The query pattern is a constant, so MalformedObjectNameException is not expected. It is
     * rethrown unchecked.
     */
    @SneakyThrows
    private static int detectMainPortFromTomcatMBean() {
        ObjectName mainConnector = TomcatListeningDetector.getMainConnector();
        // An empty or missing-connector MBean server maps to -1. findMainConnector's
        // IllegalStateException is not caught here.
        if (Objects.isNull(mainConnector)) {
            return NO_LISTENING_PORT;
        }
        return getPort(mainConnector);
    }

    /**
     * Get the main connector. It is the connector that serves the HTTP requests.
     * It is the one that is listening on the port specified in the preferredPort parameter.
     * Otherwise it is the first one that is not on the maintenance port.
     *
     * @param preferredPort The port that the connector should be listening on
     * @return The main connector, or null if no MBeans or no Tomcat connectors are found
     * @throws MalformedObjectNameException If the object name is malformed
     */
    @VisibleForTesting
    static ObjectName getMainConnector(int preferredPort) throws MalformedObjectNameException {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Checking for any MBeans first lets the log tell an empty MBean server apart from one
        // that has no Tomcat connectors.
        Set<ObjectName> allMbeans = mbs.queryNames(new ObjectName(QUERY_MBEANS_ALL), null);
        if (allMbeans.isEmpty()) {
            log.error("No MBeans found");
            return null;
        }
        Set<ObjectName> connectors = mbs.queryNames(new ObjectName(QUERY_MBEANS_CONNECTORS), null);
        if (connectors.isEmpty()) {
            log.error("No Tomcat connectors found");
            return null;
        }
        log.info("Tomcat connectors: {}", connectors);
        ObjectName mainConnector = findMainConnector(connectors, preferredPort);
        log.info("Found Tomcat main connector: {}", mainConnector);
        return mainConnector;
    }

    private static ObjectName getMainConnector() throws MalformedObjectNameException {
        return getMainConnector(ARTIFACTORY_PREFERRED_PORT);
    }

    private static ObjectName findMainConnector(Set<ObjectName> connectors,
            int preferredPort) {
        // Look for connector on the preferred port
        Optional<ObjectName> httpConnector = connectors.stream()
                .filter(c -> getPort(c) == preferredPort)
                .findFirst();

        // If not found, look for connector on the first port that is not the maintenance port
        if (httpConnector.isEmpty()) {
            // This comes from SysConfig and defaults to 8091 when the key is absent.
            int maintenancePort = getMaintenancePort();
            log.warn("HTTP connector with preferred port: {} not found, looking for first connector only by "
                    + "not equals to the maintenance port: {}", preferredPort, maintenancePort);
            // queryNames returns a Set, so "first" follows that set's iteration order. It is not
            // an ordering by port.
            httpConnector = connectors.stream()
                    .filter(c -> getPort(c) != maintenancePort)
                    .findFirst();
        }

        return httpConnector
                .orElseThrow(() -> {
                    log.error("No main connector found");
                    return new IllegalStateException("No main connector found");
                });
    }

    private static int getPort(ObjectName mainConnector) {
        // A missing or non-numeric port key throws NumberFormatException. Inside the connector
        // filters, this aborts the whole lookup.
        return Integer.parseInt(mainConnector.getKeyProperty(PROPERTY_KEY_PORT));
    }
}
