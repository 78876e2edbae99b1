package org.talleto.logging.layout;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.contrib.json.classic.JsonLayout;
import ch.qos.logback.core.CoreConstants;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.jfrog.common.JsonUtils;

@Slf4j
public class BaseJsonLayout extends JsonLayout {
    public BaseJsonLayout() {
        super.setAppendLineSeparator(true);
    }

    @Override
    public String doLayout(ILoggingEvent event) {
        Map<String, Object> data = toJsonMap(event);
        log.trace("Converting log data to string");
        String finalLog = JsonUtils.getInstance().valueToString(data);
        log.trace("Finished log data to string");
        return isAppendLineSeparator() ? finalLog + CoreConstants.LINE_SEPARATOR : finalLog;
    }

    /**
     * Allows the extraction of custom metadata that was passed as log parameter and add it to the log data
     * layout's map
     *
     * @param customJsonDataMap  The json data map that will finally output as the serialized log
     * @param event              The original log event
     * @param metadataParamIndex The index of the argument in the array that is taken as the metadata map. -1 means no such metadata
     */
    @SuppressWarnings("unchecked")
    protected void extractMetadataFromExtraLogParam(Map<String, Object> customJsonDataMap, ILoggingEvent event, int metadataParamIndex) {
        if (metadataParamIndex >= 0 && event.getArgumentArray().length > metadataParamIndex &&
                event.getArgumentArray()[metadataParamIndex] instanceof Map<?, ?> metaData) {
            for (Map.Entry<?, ?> entry : metaData.entrySet()) {
                String key = entry.getKey().toString();
                if (entry.getValue() != null) {
                    customJsonDataMap.putIfAbsent(key, entry.getValue());
                }
            }
        }
    }
}
