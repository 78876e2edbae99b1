/*
 * Builds the structured entry parts for the JSON log layouts from a logging event and the layout's
 * data map. Some parts read fixed positions in the event's argument array, and the storage
 * variants read keys from the MDC map instead. The methods that read the map expect "timestamp",
 * "level" and "message" keys. Timestamps are rendered as UTC ISO-style strings, and the trace id
 * in each part comes from the MDC.
 */
package org.talleto.logging.layout;

import ch.qos.logback.classic.spi.ILoggingEvent;

import java.util.Map;

import lombok.experimental.UtilityClass;

import org.talleto.logging.entry.AccessEntryPart;
import org.talleto.logging.entry.SaasBaseResponseEntryPart;
import org.talleto.logging.entry.SaasOutboundRequestEntryPart;
import org.talleto.logging.entry.SaasRequestEntryPart;
import org.talleto.logging.entry.ServiceEntryAppPart;
import org.jfrog.storage.binstore.ifc.model.BinaryRequestOutKeys;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@UtilityClass
public class SaasLogParts {

    /**
     * Millisecond epoch values print in UTC, so 0 becomes 1970-01-01T00:00:00.000Z.
     */
    private static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
            .withZoneUTC();


    public static String formatTimestamp(long timestamp) {
        return DATE_TIME_FORMAT.print(timestamp);
    }

    /**
     * The timestamp is parsed from the map entry's string form. Class and line come from the first
     * caller frame, so caller data must be present and non-empty, or the array access fails.
     */
    public static ServiceEntryAppPart getServiceEntryAppPart(Map<String, Object> data, ILoggingEvent event) {
        return ServiceEntryAppPart.builder()
                .dateTime(DATE_TIME_FORMAT.print(Long.parseLong(data.get("timestamp").toString())))
                .service("jfrt")
                .logLevel(data.get("level").toString())
                .traceId(getTraceId(event))
                .clazz(event.getCallerData()[0].getFileName())
                .line(String.valueOf(event.getCallerData()[0].getLineNumber()))
                .thread(event.getThreadName()).message(data.get("message").toString()).build();
    }

    /**
     * Arguments 0 through 6 map by position, so the array needs at least seven non-null entries.
     * The message field is argument 3, not the formatted log message.
     */
    public static AccessEntryPart getAccessEntryPart(Map<String, Object> data, ILoggingEvent event) {
        Object[] argumentArray = event.getArgumentArray();

        return AccessEntryPart.builder()
                .dateTime(DATE_TIME_FORMAT.print(Long.parseLong(data.get("timestamp").toString())))
                .traceId(getTraceId(event))
                .response(argumentArray[0].toString())
                .action(argumentArray[1].toString())
                .repositoryPath(argumentArray[2].toString())
                .message(argumentArray[3].toString())
                .username(argumentArray[4].toString())
                .userIp(argumentArray[5].toString())
                .authType(argumentArray[6].toString())
                .build();
    }

    /**
     * Only arguments 2, 3, 4, 5, 7 and 10 are read, so the array needs at least eleven entries.
     * Argument 7 must hold a decimal long.
     */
    public static SaasRequestEntryPart getRequestEntryPart(ILoggingEvent event) {
        Object[] argumentArray = event.getArgumentArray();
        return SaasRequestEntryPart.builder()
                .traceId(getTraceId(event))
                .client(argumentArray[2].toString())
                .user(argumentArray[3].toString())
                .method(argumentArray[4].toString())
                .path(argumentArray[5].toString())
                .length(Long.parseLong(argumentArray[7].toString()))
                .userAgent(argumentArray[10].toString())
                .build();
    }

    /**
     * The dateTime value is copied as given in argument 0 and is not reformatted. The length and
     * duration values in arguments 8 and 9 are parsed as longs.
     */
    public static SaasBaseResponseEntryPart getResponseEntryPart(ILoggingEvent event) {
        Object[] argumentArray = event.getArgumentArray();

        return SaasBaseResponseEntryPart.builder()
                .dateTime(argumentArray[0].toString())
                .length(Long.parseLong(argumentArray[8].toString()))
                .status(argumentArray[6].toString())
                .duration(Long.parseLong(argumentArray[9].toString()))
                .build();
    }

    /**
     * Takes the same fields from MDC keys. If the length or duration key is missing,
     * Long.parseLong receives null and throws NumberFormatException.
     */
    public static SaasBaseResponseEntryPart getStorageResponseEntryPart(ILoggingEvent event) {
        return SaasBaseResponseEntryPart.builder()
                .dateTime(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_DATE_TIME.getKeyName()))
                .length(Long.parseLong(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_LENGTH.getKeyName())))
                .status(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_STATUS.getKeyName()))
                .duration(Long.parseLong(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_DURATION.getKeyName())))
                .build();
    }

    /**
     * Uses the same argument positions as the request part. Here argument 2 is the remote
     * repository, and no user agent is read.
     */
    public static SaasOutboundRequestEntryPart getOutboundRequestEntryPart(ILoggingEvent event) {
        Object[] argumentArray = event.getArgumentArray();
        return SaasOutboundRequestEntryPart.builder()
                .traceId(getTraceId(event))
                .remoteRepository(argumentArray[2].toString())
                .user(argumentArray[3].toString())
                .method(argumentArray[4].toString())
                .path(argumentArray[5].toString())
                .length(Long.parseLong(argumentArray[7].toString()))
                .build();
    }

    /**
     * The user is always "internal". The SHA-1 may be null when the MDC lacks its key.
     */
    public static SaasOutboundRequestEntryPart getStorageOutboundRequestEntryPart(ILoggingEvent event) {
        return SaasOutboundRequestEntryPart.builder()
                .traceId(getTraceId(event))
                .remoteRepository(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_REPO.getKeyName()))
                .user("internal")
                .method(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_METHOD.getKeyName()))
                .path(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_URL.getKeyName()))
                .sha1(getSha1(event))
                .length(Long.parseLong(event.getMDCPropertyMap().get(BinaryRequestOutKeys.KEY_LENGTH.getKeyName())))
                .build();
    }

    public static String getTraceId(ILoggingEvent event) {
        // Returns null when no trace id was put into the MDC.
        return event.getMDCPropertyMap().get("uber-trace-id");
    }

    public static String getSha1(ILoggingEvent event) {
        // A default of null gives the same result as a plain get, so an absent key yields null.
        return event.getMDCPropertyMap().getOrDefault(BinaryRequestOutKeys.KEY_SHA1.getKeyName(), null);
    }
}
