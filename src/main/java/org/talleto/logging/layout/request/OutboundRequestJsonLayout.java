/*
 * Replaces the base layout's JSON fields with an outbound-request record. The record has a
 * log-name entry, request and response parts built from the event, and context fields taken from
 * the event's MDC. Metadata is then pulled from one extra log parameter. The map is cleared first,
 * so no field from the base layout survives.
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
public class OutboundRequestJsonLayout extends BaseJsonLayout {

    /**
     * Index passed to extractMetadataFromExtraLogParam, naming which extra event parameter it
     * reads.
     */
    private static final int METADATA_PARAM_INDEX = 10;

    @Override
    protected void addCustomDataToJsonMap(Map<String, Object> jsonMap, ILoggingEvent event) {
        log.trace("Clearing original data in artifactory request out log json layout");
        // Clearing comes before any put, so the log-name key, request, response and context fields
        // are the only output.
        jsonMap.clear();
        jsonMap.put(SaasLogNames.OUTBOUND_REQUEST_LOG.getLogKey(), SaasLogNames.OUTBOUND_REQUEST_LOG.getLogName());
        log.trace("Adding request to artifactory request out log with json layout");
        jsonMap.put("request", SaasLogParts.getOutboundRequestEntryPart(event));
        log.trace("Adding response to artifactory request log with json layout");
        jsonMap.put("response", SaasLogParts.getResponseEntryPart(event));
        // Context fields are written last, after the request and response parts.
        addContextFields(jsonMap, event);
    }

    protected void addContextFields(Map<String, Object> jsonMap, ILoggingEvent event) {
        Map<String, String> mdcFields = event.getMDCPropertyMap();
        // Only the first character of the repo type is kept, so "remote" becomes "r". A missing
        // MDC entry gives null instead.
        String repoTypeCode = mdcFields.get("act.repo-type") != null ? mdcFields.get("act.repo-type").substring(0, 1) : null;
        // These keys match PACKAGE_TYPE, API_GROUP, REPO and REPO_TYPE in RequestExtraFields but
        // are written here as literals, so a change to one must be repeated in the other.
        add("package", true, mdcFields.get("act.pkg"), jsonMap);
        add("group", true, mdcFields.get("act.group"), jsonMap);
        add("repo", true, mdcFields.get("act.repo"), jsonMap);
        add("repo_type", true, repoTypeCode, jsonMap);
        extractMetadataFromExtraLogParam(jsonMap, event, METADATA_PARAM_INDEX);
    }
}
