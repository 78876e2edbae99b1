/*
 * Replaces the base layout's JSON fields with a storage outbound-request record. The record holds
 * a log-name entry and request and response parts built from the event. Unlike the general
 * outbound layout, it adds no MDC context fields and no metadata.
 */
package org.talleto.logging.layout.request;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.talleto.logging.SaasLogNames;
import org.talleto.logging.layout.BaseJsonLayout;
import org.talleto.logging.layout.SaasLogParts;

/**
 * Can be used in the _logback.xml_ file.
 */
@Slf4j
public class StorageOutboundRequestJsonLayout extends BaseJsonLayout {

    @Override
    protected void addCustomDataToJsonMap(Map<String, Object> jsonMap, ILoggingEvent event) {
        log.trace("Clearing original data in storage request out log json layout");
        // All fields from the base layout are discarded, so only the three entries below are
        // written.
        jsonMap.clear();
        jsonMap.put(SaasLogNames.STORAGE_OUTBOUND_REQUEST_LOG.getLogKey(),
                SaasLogNames.STORAGE_OUTBOUND_REQUEST_LOG.getLogName());
        log.trace("Adding request to storage request out log with json layout");
        // The storage-specific part builders are used here rather than the general outbound ones.
        jsonMap.put("request", SaasLogParts.getStorageOutboundRequestEntryPart(event));
        log.trace("Adding response to storage request log with json layout");
        jsonMap.put("response", SaasLogParts.getStorageResponseEntryPart(event));
    }
}
