/*
 * Describes a shipped log with the shared log name, product and stream, plus the node and service
 * it came from, exposed as a string map.
 */
package org.talleto.addon.observability;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@ToString(callSuper = true)
public class LogShippingInfo extends ObservabilityInfo {

    public static final String NODE_ID_FIELD = "nodeId";
    public static final String SERVICE_ID_FIELD = "serviceId";

    private final String nodeId;
    private final String serviceId;

    /**
     * The builder generated from this constructor takes all five arguments and passes the first
     * three up to the base class.
     */
    @Builder
    public LogShippingInfo(final String logName, final String productName, final InputStream logFileInputStream, final String nodeId, final String serviceId) {
        super(logName, productName, logFileInputStream);
        this.nodeId = nodeId;
        this.serviceId = serviceId;
    }

    /**
     * Each field is added only when it is non-blank, so with only logName and nodeId set the map
     * holds just those two keys.
     */
    @Override
    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();

        putIfNotBlank(properties, LOG_NAME_FIELD, getLogName());
        putIfNotBlank(properties, PRODUCT_NAME_FIELD, getProductName());
        putIfNotBlank(properties, NODE_ID_FIELD, getNodeId());
        putIfNotBlank(properties, SERVICE_ID_FIELD, getServiceId());

        return properties;
    }
}
