/*
 * Holds billing log metadata, a type and a feature, on top of the shared log name, product and
 * stream, and flattens the text fields into a map.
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
public class BillingInfo extends ObservabilityInfo {

    public static final String FEATURE_FIELD = "feature";
    public static final String TYPE_FIELD = "type";

    private final String feature;
    private final String type;

    @Builder
    public BillingInfo(final String logName, final String productName, final String type, final InputStream logFileInputStream, final String feature) {
        super(logName, productName, logFileInputStream);
        this.feature = feature;
        this.type = type;
    }

    /**
     * Only non-blank values get keys, so a null or whitespace feature leaves no feature entry, and
     * the log stream never appears in the map.
     */
    @Override
    public Map<String, String> getProperties() {
        Map<String, String> properties = new HashMap<>();

        putIfNotBlank(properties, LOG_NAME_FIELD, getLogName());
        putIfNotBlank(properties, PRODUCT_NAME_FIELD, getProductName());
        putIfNotBlank(properties, TYPE_FIELD, getType());
        putIfNotBlank(properties, FEATURE_FIELD, getFeature());

        return properties;
    }
}
