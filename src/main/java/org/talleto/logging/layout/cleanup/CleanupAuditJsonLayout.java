/*
 * Builds each cleanup audit event as a three-entry JSON map: a fixed audit log key and name, a UTC
 * timestamp, and the event's first argument as the cleaned node. Events without arguments yield an
 * empty map.
 */
package org.talleto.logging.layout.cleanup;

import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.contrib.jackson.JacksonJsonFormatter;
import ch.qos.logback.contrib.json.classic.JsonLayout;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Map;

import org.talleto.logging.SaasLogNames;

public class CleanupAuditJsonLayout extends JsonLayout {
    /**
     * The 'Z' is literal text, so the output is only correct for times already converted to UTC,
     * as is done below.
     */
    private static final DateTimeFormatter formatter =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    private static final ZoneId UTC_ZONE_ID = ZoneId.of("UTC");

    public CleanupAuditJsonLayout() {
        super.setAppendLineSeparator(true);
        super.setJsonFormatter(new JacksonJsonFormatter());
    }

    @Override
    protected Map<String, Object> toJsonMap(ILoggingEvent event) {
        Object[] argumentArray = event.getArgumentArray();
        if (argumentArray == null || argumentArray.length == 0) {
            return Map.of();
        }
        var formattedDateTime = formatter.format(Instant.ofEpochMilli(event.getTimeStamp()).atZone(UTC_ZONE_ID));
        // Map.of rejects null values, so a null first argument throws here.
        return Map.of(
                SaasLogNames.CLEANUP_AUDIT_LOG.getLogKey(), SaasLogNames.CLEANUP_AUDIT_LOG.getLogName(),
                "timestamp", formattedDateTime,
                "cleaned_node", argumentArray[0]
        );
    }

}
