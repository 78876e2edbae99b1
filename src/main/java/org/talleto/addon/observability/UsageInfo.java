/*
 * Captures usage log metadata (node, service, type and a consolidated value kept as a String)
 * alongside the shared log name, product and stream, and getProperties turns the non-blank text
 * fields into a map.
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
public class UsageInfo extends ObservabilityInfo {

    public static final String NODE_ID_FIELD = "nodeId";
    public static final String SERVICE_ID_FIELD = "serviceId";
    public static final String TYPE_FIELD = "type";
    public static final String CONSOLIDATED_FIELD = "consolidated";

    private final String nodeId;
    private final String serviceId;
    private final String type;
    private final String consolidated;

    /**
     * Here type sits between product and stream, unlike the base order of name, product, stream,
     * so positional calls must follow this order, while the builder sets each value by name.
     */
    @Builder
    public UsageInfo(final String logName, final String productName, final String type,
        final InputStream logFileInputStream, final String nodeId, final String serviceId, final String consolidated) {
        super(logName, productName, logFileInputStream);
        this.nodeId = nodeId;
        this.serviceId = serviceId;
        this.type = type;
        this.consolidated = consolidated;
    }

    /**
     * Holds at most six keys; for example, type "daily" with a blank nodeId gives a type entry but
     * no nodeId key.
     */
    @Override
    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();

        putIfNotBlank(properties, LOG_NAME_FIELD, getLogName());
        putIfNotBlank(properties, PRODUCT_NAME_FIELD, getProductName());
        putIfNotBlank(properties, TYPE_FIELD, getType());
        putIfNotBlank(properties, NODE_ID_FIELD, getNodeId());
        putIfNotBlank(properties, SERVICE_ID_FIELD, getServiceId());
        putIfNotBlank(properties, CONSOLIDATED_FIELD, getConsolidated());

        return properties;
    }
}
