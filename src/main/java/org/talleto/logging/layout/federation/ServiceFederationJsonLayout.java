/*
 * Reshapes each event's JSON map for the service-federation log. It builds an app part from the
 * event and the fields the base layout has already put in the map, then replaces the map's
 * contents with a single log-name entry plus that part.
 */
package org.talleto.logging.layout.federation;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.talleto.logging.SaasLogNames;
import org.talleto.logging.entry.ServiceEntryAppPart;
import org.talleto.logging.layout.BaseJsonLayout;
import org.talleto.logging.layout.SaasLogParts;

/**
 * Can be used in the _logback.xml_ file like this:
 * <pre>
 *  &lt;appender name="Federation" class="ch.qos.logback.core.rolling.RollingFileAppender"&gt;
 *     &lt;encoder class="ch.qos.logback.core.encoder.LayoutWrappingEncoder"&gt;
 *       &lt;layout class="org.talleto.logging.layout.federation.ServiceFederationJsonLayout"&gt;
 *       &lt;/layout&gt;
 *     &lt;/encoder&gt;
 *  &lt;/appender&gt;
 * </pre>
 */
@Slf4j
public class ServiceFederationJsonLayout extends BaseJsonLayout {

    @Override
    protected void addCustomDataToJsonMap(Map<String, Object> jsonMap, ILoggingEvent event) {
        log.trace("Adding data to artifactory service federation log with json layout");
        // The map is passed here while it still holds the base layout's fields, so this call must
        // run before the clear below.
        ServiceEntryAppPart appPart = SaasLogParts.getServiceEntryAppPart(jsonMap, event);
        log.trace("Clearing original data in artifactory service federation log json layout");
        // Everything the base layout wrote is dropped, so the output carries only the two entries
        // added next.
        jsonMap.clear();
        jsonMap.put(SaasLogNames.SERVICE_FEDERATION_LOG.getLogKey(), SaasLogNames.SERVICE_FEDERATION_LOG.getLogName());
        jsonMap.put("service_federation", appPart);
    }
}
