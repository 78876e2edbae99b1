/*
 * Base for observability payloads that stores the log name, product and log stream, while each
 * subclass builds its own properties map through putIfNotBlank.
 */
package org.talleto.addon.observability;

import java.io.InputStream;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import org.apache.commons.lang3.StringUtils;

@Getter
@AllArgsConstructor
@ToString
public abstract class ObservabilityInfo {

    public static final String LOG_NAME_FIELD = "logName";
    public static final String PRODUCT_NAME_FIELD = "productName";
    public static final String LOG_FILE_FIELD = "logFile";

    private String logName;
    private String productName;
    /**
     * Left out of the generated toString.
     */
    @ToString.Exclude
    private InputStream logFileInputStream;

    public abstract Map<String, String> getProperties();

    /**
     * StringUtils.isNotBlank rejects null, empty and whitespace-only text, so "  " is skipped, and
     * an existing key is overwritten.
     */
    protected void putIfNotBlank(Map<String, String> props, String key, String value) {
        if (StringUtils.isNotBlank(value)) {
            props.put(key, value);
        }
    }

}
