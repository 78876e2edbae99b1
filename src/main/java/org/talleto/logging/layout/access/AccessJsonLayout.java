/*
 * Replaces the generic JSON map of an access log event with a log-name marker entry plus an
 * "access" entry that holds the access fields.
 */
package org.talleto.logging.layout.access;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.talleto.logging.SaasLogNames;
import org.talleto.logging.entry.AccessEntryPart;
import org.talleto.logging.layout.BaseJsonLayout;
import org.talleto.logging.layout.SaasLogParts;

@Slf4j
public class AccessJsonLayout extends BaseJsonLayout {
    @Override
    protected void addCustomDataToJsonMap(Map<String, Object> data, ILoggingEvent event) {
        log.trace("Adding data to artifactory access log with json layout");
        // The part must be built before clearing, because it reads the timestamp from the map.
        AccessEntryPart part = SaasLogParts.getAccessEntryPart(data, event);
        log.trace("Clearing original data in artifactory access log json layout");
        data.clear();
        data.put(SaasLogNames.ACCESS_LOG.getLogKey(), SaasLogNames.ACCESS_LOG.getLogName());
        data.put("access", part);
    }
}
