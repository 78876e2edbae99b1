/*
 * Turns each event into a service-log record that nests the base layout's fields in an "app"
 * object. It adds the caller class and line, the trace id, exception details and, for WARN and
 * above, a whitelisted subset of MDC entries. Stack traces can be suppressed by a named event
 * evaluator. That evaluator is looked up once in start(), so its name has to be set before start
 * runs. MDC includes and excludes edit a per-instance set, applied in configuration order.
 */
package org.talleto.logging.layout.service;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.classic.spi.IThrowableProxy;
import ch.qos.logback.core.CoreConstants;
import ch.qos.logback.core.boolex.EvaluationException;
import ch.qos.logback.core.boolex.EventEvaluator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.talleto.logging.SaasLogNames;
import org.talleto.logging.layout.BaseJsonLayout;
import org.talleto.logging.layout.SaasLogParts;

/**
 * Can be used in the _logback.xml_ file like this:
 * <pre>
 *   &lt;appender name="Service" class="ch.qos.logback.core.rolling.RollingFileAppender"&gt;
 *     &lt;encoder class="ch.qos.logback.core.encoder.LayoutWrappingEncoder"&gt;
 *       &lt;layout class="org.talleto.logging.layout.service.ServiceJsonLayout" &gt;
 *         &lt;includeMdcField&gt;act.kind&lt;/includeMdcField&gt;
 *         &lt;includeMdcField&gt;act.group&lt;/includeMdcField&gt;
 *         &lt;includeMdcField&gt;act.pkg&lt;/includeMdcField&gt;
 *         &lt;includeMdcField&gt;act.actor&lt;/includeMdcField&gt;
 *       &lt;/layout&gt;
 *     &lt;/encoder&gt;
 *   &lt;/appender&gt;
 * </pre>
 *
 */
@Slf4j
public class ServiceJsonLayout extends BaseJsonLayout {
    /**
     * Public and immutable, so it is copied into each instance's own set rather than changed in
     * place.
     */
    public static final Set<String> DEFAULT_MDC_WHITE_LIST = Set.of("act.kind", "act.group", "act.pkg", "act.actor");
    /**
     * Caps how many caller frames are searched for the logger's own class.
     */
    private static final int maxStackTraceLines = 5;
    /**
     * Per-instance copy of the defaults, so includes and excludes on one layout never reach
     * another.
     */
    private final Set<String> mdcFieldsWhitelist = new HashSet<>(ServiceJsonLayout.DEFAULT_MDC_WHITE_LIST);
    /**
     * Name of the evaluator in the context's evaluator map. A null or empty name turns throttling
     * off.
     */
    @Getter
    @Setter
    private String throttleStackTrace = "THROTTLE_EXCEPTIONS";
    /**
     * Stays null when no name is set or the name is not found, and then stack traces are always
     * printed.
     */
    private EventEvaluator<ILoggingEvent> shouldThrottleStackTrace;

    /**
     * Returns the live set, so a caller's changes alter which MDC keys are written.
     */
    public Set<String> getMdcFields() {
        return mdcFieldsWhitelist;
    }

    /**
     * Each includeMdcField element in the layout configuration is added through this adder.
     */
    public void addIncludeMdcField(String include) {
        mdcFieldsWhitelist.add(include);
    }

    /**
     * "*" empties the whole set, so only includes that come after it in the configuration take
     * effect.
     */
    public void addExcludeMdcField(String exclude) {
        if ("*".equals(exclude)) {
            mdcFieldsWhitelist.clear();
        } else {
            mdcFieldsWhitelist.remove(exclude);
        }
    }

    @Override
    public void start() {
        if (!(throttleStackTrace == null || throttleStackTrace.isEmpty())) {
            // Resolved here, before super.start(), because events are formatted only once the
            // layout has started.
            @SuppressWarnings("unchecked")
            Map<String, EventEvaluator<?>> evaluatorMap = (Map<String, EventEvaluator<?>>) context.getObject(CoreConstants.EVALUATOR_MAP);
            shouldThrottleStackTrace = (EventEvaluator<ILoggingEvent>) evaluatorMap.get(throttleStackTrace);
        }
        super.start();
    }

    @Override
    protected void addCustomDataToJsonMap(Map<String, Object> jsonMap, ILoggingEvent event) {
        // A LinkedHashMap keeps the fields in the order copyJsonFields inserts them.
        Map<String, Object> modifiedJsonMap = new LinkedHashMap<>();
        copyJsonFields(modifiedJsonMap, jsonMap, event);
        // Clearing happens only after the copy, because copyJsonFields reads timestamp, level,
        // thread, message and exception from jsonMap.
        jsonMap.clear();
        jsonMap.put(SaasLogNames.SERVICE_LOG.getLogKey(), SaasLogNames.SERVICE_LOG.getLogName());
        jsonMap.put("app", modifiedJsonMap);
    }

    protected void copyJsonFields(Map<String, Object> modifiedJsonMap, Map<String, Object> jsonMap, ILoggingEvent event) {
        modifiedJsonMap.put("datetime", jsonMap.get("timestamp"));
        modifiedJsonMap.put("service", "jfrt");
        modifiedJsonMap.put("loglevel", jsonMap.get("level"));
        // Null when the event's MDC has no uber-trace-id entry.
        modifiedJsonMap.put("traceid", event.getMDCPropertyMap().get("uber-trace-id"));
        // With no caller data, the class and line fields are left out.
        if (event.getCallerData().length > 0) {
            int lineNum = 0;
            // Searches at most the first five frames for one whose class equals the logger name,
            // and uses frame 0 if none does. For example, logger "a.B" with frames [x.Y, a.B]
            // gives lineNum 1.
            for (int i = 0; i < Math.min(maxStackTraceLines, event.getCallerData().length); i++) {
                if (event.getLoggerName().equals(event.getCallerData()[i].getClassName())) {
                    lineNum = i;
                    break;
                }
            }
            modifiedJsonMap.put("class", event.getCallerData()[lineNum].getClassName());
            modifiedJsonMap.put("line", event.getCallerData()[lineNum].getLineNumber());
        }
        modifiedJsonMap.put("thread", jsonMap.get("thread"));
        modifiedJsonMap.put("message", jsonMap.get("message"));
        Object exception = jsonMap.get("exception");
        // The exception key is added only when the base layout produced one.
        if (exception != null) {
            modifiedJsonMap.put("exception", exception);
        }
        addMdcFields(event, modifiedJsonMap);
    }

    @Override
    protected String formatTimestamp(long timestamp) {
        return SaasLogParts.formatTimestamp(timestamp);
    }

    /**
     * Adds nothing when disabled, when the event is null or when there is no throwable. Otherwise
     * it adds a map with msg, type and an optional stack.
     */
    @Override
    protected void addThrowableInfo(String key, boolean isEnabled, ILoggingEvent event, Map<String, Object> jsonMap) {
        if (isEnabled && event != null && event.getThrowableProxy() != null) {
            Map<String, Object> ret = new LinkedHashMap<>();
            boolean printStackTrace = shouldPrintStackTrace(event);
            fillExceptionDetails(event, ret, printStackTrace);
            jsonMap.put(key, ret);
        }
    }

    /**
     * The stack is printed unless an evaluator exists and returns true. If evaluation throws, the
     * stack is printed anyway.
     */
    protected boolean shouldPrintStackTrace(ILoggingEvent event) {
        boolean printStackTrace;
        try {
            printStackTrace = shouldThrottleStackTrace == null || !shouldThrottleStackTrace.evaluate(event);
        } catch (EvaluationException e) {
            printStackTrace = true;
        }
        return printStackTrace;
    }

    protected void fillExceptionDetails(ILoggingEvent event, Map<String, Object> ret, boolean printStackTrace) {
        IThrowableProxy error = event.getThrowableProxy();
        ret.put("msg", error.getMessage());
        ret.put("type", error.getClassName());
        if (printStackTrace) {
            // The converter's first line repeats the message already kept under msg.
            // "java.io.IOException: boom\n\tat a.B.c(B.java:3)" becomes "\tat a.B.c(B.java:3)".
            // With no newline, or a newline at index 0, the text stays unchanged.
            String stackTrace = getThrowableProxyConverter().convert(event);
            // strip the first line (exception message)
            int firstLineOffset = stackTrace.indexOf('\n');
            if (firstLineOffset > 0) {
                stackTrace = stackTrace.substring(firstLineOffset + 1);
            }
            ret.put("stack", stackTrace);
        }
    }

    protected void addMdcFields(ILoggingEvent event, Map<String, Object> jsonMap) {
        // MDC is written only when includeMDC is on and the level is WARN or ERROR. INFO and DEBUG
        // records never carry it.
        if (includeMDC && event.getLevel().isGreaterOrEqual(Level.WARN)) {
            Map<String, String> mdcFields = prepareMdcFields(event.getMDCPropertyMap());
            addMap("mdc", true, mdcFields, jsonMap);
        }
    }

    protected Map<String, String> prepareMdcFields(Map<String, String> mdcPropertyMap) {
        // A null or empty map is returned as it is, without filtering.
        if (mdcPropertyMap == null || mdcPropertyMap.isEmpty()) {
            return mdcPropertyMap;
        }

        Map<String, String> mdcFields = new HashMap<>();
        for (Map.Entry<String, String> entry : mdcPropertyMap.entrySet()) {
            if (mdcFieldsWhitelist.contains(entry.getKey())) {
                // Dots become underscores, so "act.pkg" is written as "act_pkg". Keys outside the
                // whitelist are dropped.
                mdcFields.put(entry.getKey().replace(".", "_"), entry.getValue());
            }
        }
        return mdcFields;
    }
}
