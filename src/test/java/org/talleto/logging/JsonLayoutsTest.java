/*
 * Sends each JSON layout through a real logback logger and reads the output file back as one JSON
 * tree per line, so the test checks the fields each layout writes. logThrough wraps the given
 * layout XML in a file appender and configures a fresh LoggerContext from it. It then runs the
 * logging callback, stops the context and parses the file. MDC values put before or inside the
 * callback reach the layouts because the context uses the shared SLF4J MDC adapter, and clearMdc
 * empties it after each test so no values carry into the next one.
 */
package org.talleto.logging;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.joran.JoranConfigurator;
import ch.qos.logback.classic.spi.LoggingEvent;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jfrog.storage.binstore.ifc.model.BinaryRequestOutKeys;
import org.slf4j.Logger;
import org.slf4j.MDC;
import org.slf4j.MarkerFactory;
import org.talleto.logging.layout.cleanup.CleanupAuditJsonLayout;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Each layout is configured in a logback.xml as its comment shows, and fed through a real logger.
 */
class JsonLayoutsTest {

    /**
     * Each test gets a fresh directory, and logThrough may create several files in it during one
     * test.
     */
    @TempDir
    Path dir;

    @AfterEach
    void clearMdc() {
        MDC.clear();
    }

    List<JsonNode> logThrough(String layout, Consumer<Logger> logging) throws Exception {
        // Each call gets its own file, so a test that calls logThrough several times reads only
        // the lines of the current call.
        Path file = Files.createTempFile(dir, "layout", ".log");
        // The template takes the file path, the layout XML and this class's name. TRACE with
        // additivity off sends every event from the test logger to this file only. The service
        // test relies on the THROTTLE_EXCEPTIONS evaluator, which fires on events marked THROTTLE,
        // to drop the stack from its fourth line.
        String xml = """
                <configuration>
                  <evaluator name="THROTTLE_EXCEPTIONS" class="ch.qos.logback.classic.boolex.OnMarkerEvaluator">
                    <marker>THROTTLE</marker>
                  </evaluator>
                  <appender name="FILE" class="ch.qos.logback.core.FileAppender">
                    <file>%s</file>
                    <encoder class="ch.qos.logback.core.encoder.LayoutWrappingEncoder">%s</encoder>
                  </appender>
                  <logger name="%s" level="TRACE" additivity="false"><appender-ref ref="FILE"/></logger>
                </configuration>
                """.formatted(file, layout, getClass().getName());
        // A new context per call keeps an earlier configuration from touching this one.
        LoggerContext loggerContext = new LoggerContext();
        // This is what lets values set with MDC.put in the test appear in events from this private
        // context.
        loggerContext.setMDCAdapter(MDC.getMDCAdapter());
        JoranConfigurator configurator = new JoranConfigurator();
        configurator.setContext(loggerContext);
        configurator.doConfigure(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        logging.accept(loggerContext.getLogger(getClass().getName()));
        // Stopping the context closes the file appender so that all output is written before the
        // file is read.
        loggerContext.stop();
        List<JsonNode> lines = new ArrayList<>();
        for (String line : Files.readAllLines(file)) {
            // Every line must be one JSON document; readTree throws on a line that is not, and
            // that fails the test.
            lines.add(new ObjectMapper().readTree(line));
        }
        return lines;
    }

    @Test
    void serviceLayoutWritesTheAppPartWithMdcAndThrottledStacks() throws Exception {
        // The WARN line is expected to carry act.kind and act.repo but not the excluded act.actor,
        // nor "other", nor uber-trace-id, which goes to traceid instead.
        List<JsonNode> lines = logThrough("""
                <layout class="org.talleto.logging.layout.service.ServiceJsonLayout">
                  <includeMdcField>act.repo</includeMdcField>
                  <excludeMdcField>act.actor</excludeMdcField>
                </layout>""", log -> {
            MDC.put("uber-trace-id", "trace-1");
            MDC.put("act.kind", "download");
            MDC.put("act.actor", "admin");
            MDC.put("act.repo", "libs");
            MDC.put("other", "x");
            // The four events give four lines: a formatted INFO message, a plain WARN, an ERROR
            // with an exception, and an ERROR with the THROTTLE marker.
            log.info("started {}", "ok");
            log.warn("careful");
            log.error("failed", new IllegalStateException("boom"));
            log.error(MarkerFactory.getMarker("THROTTLE"), "failed again", new IllegalStateException("boom"));
        });

        assertEquals(4, lines.size());
        JsonNode info = lines.get(0);
        assertEquals("artifactory-service", info.get("log_name").asText());
        JsonNode app = info.get("app");
        // The timestamp is ISO-8601 in UTC with exactly three millisecond digits.
        assertTrue(app.get("datetime").asText().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z"));
        assertEquals("jfrt", app.get("service").asText());
        assertEquals("INFO", app.get("loglevel").asText());
        assertEquals("trace-1", app.get("traceid").asText());
        assertEquals(getClass().getName(), app.get("class").asText());
        assertTrue(app.get("line").asInt() > 0);
        assertEquals(Thread.currentThread().getName(), app.get("thread").asText());
        assertEquals("started ok", app.get("message").asText());
        assertFalse(app.has("mdc"), "MDC fields only at WARN and above");

        // MDC keys are written with their dots turned into underscores, for example act.repo
        // becomes act_repo.
        assertEquals(Map.of("act_kind", "download", "act_repo", "libs"),
                new ObjectMapper().convertValue(lines.get(1).at("/app/mdc"), Map.class));
        JsonNode exception = lines.get(2).at("/app/exception");
        assertEquals("boom", exception.get("msg").asText());
        assertEquals(IllegalStateException.class.getName(), exception.get("type").asText());
        // The exception is created in this class, so its stack text names the test class.
        assertTrue(exception.get("stack").asText().contains("JsonLayoutsTest"));
        assertFalse(lines.get(3).at("/app/exception").has("stack"), "the evaluator throttles the stack");
    }

    @Test
    void accessLayoutWritesTheSevenArguments() throws Exception {
        MDC.put("uber-trace-id", "trace-2");
        // The seven arguments map in order to response, action, repository_path, message,
        // username, user_ip and auth_type; trace_id comes from the uber-trace-id MDC entry, not
        // from an argument.
        JsonNode access = logThrough("<layout class=\"org.talleto.logging.layout.access.AccessJsonLayout\"/>",
                log -> log.info("{} {} {} {} {} {} {}", "ACCEPTED", "DOWNLOAD", "libs:a.jar", "ok", "admin",
                        "10.1.2.3", "basic")).getFirst();
        assertEquals("artifactory-access", access.get("log_name").asText());
        JsonNode part = access.get("access");
        assertEquals("trace-2", part.get("trace_id").asText());
        assertEquals("ACCEPTED", part.get("response").asText());
        assertEquals("DOWNLOAD", part.get("action").asText());
        assertEquals("libs:a.jar", part.get("repository_path").asText());
        assertEquals("ok", part.get("message").asText());
        assertEquals("admin", part.get("username").asText());
        assertEquals("10.1.2.3", part.get("user_ip").asText());
        assertEquals("basic", part.get("auth_type").asText());
        assertTrue(part.has("date_time"));
    }

    /**
     * The inbound call fills all twelve placeholders, while the outbound call passes eleven
     * arguments with its metadata map last.
     */
    static final String REQUEST_FORMAT = "{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}|{}";

    @Test
    void requestLayoutsWriteRequestResponseContextAndMetadata() throws Exception {
        // These MDC entries feed the top-level package, xid, repo and repo_type fields, where
        // repo-type "remote" is expected to come out as "r".
        MDC.put("act.pkg", "npm");
        MDC.put("act.group", "download");
        MDC.put("xid", "x-1");
        MDC.put("act.repo", "npm-remote");
        MDC.put("act.repo-type", "remote");
        // In order, the arguments are a time, a trace, the client address, the user, the method,
        // the path, the status, a "0", the length, the duration, the user agent and the metadata
        // map.
        Object[] args = {"2026-12-10T10:00:00.000Z", "trace", "10.0.0.1", "admin", "GET", "/api/npm/lodash", "200",
                "0", "1024", "35", "npm/10", Map.of("repo", "other", "cache", "hit")};
        JsonNode request = logThrough("<layout class=\"org.talleto.logging.layout.request.RequestJsonLayout\"/>",
                log -> log.info(REQUEST_FORMAT, args)).getFirst();
        assertEquals("artifactory-request", request.get("log_name").asText());
        assertEquals("10.0.0.1", request.at("/request/client").asText());
        assertEquals("/api/npm/lodash", request.at("/request/path").asText());
        assertEquals("npm/10", request.at("/request/user_agent").asText());
        assertEquals(1024, request.at("/response/length").asLong());
        assertEquals("200", request.at("/response/status").asText());
        assertEquals(35, request.at("/response/duration").asLong());
        assertEquals("npm", request.get("package").asText());
        assertEquals("x-1", request.get("xid").asText());
        // The metadata map adds cache but its repo entry loses to the repo already taken from MDC.
        assertEquals("npm-remote", request.get("repo").asText(), "metadata does not override the context");
        assertEquals("r", request.get("repo_type").asText());
        assertEquals("hit", request.get("cache").asText());

        // For outbound requests the third argument is the remote repository name, where the
        // inbound layout has the client address.
        Object[] outArgs = {"2026-12-10T10:00:00.000Z", "trace", "npm-remote", "admin", "GET",
                "https://registry.example/lodash", "200", "0", "2048", "12", Map.of("cache", "miss")};
        JsonNode outbound = logThrough(
                "<layout class=\"org.talleto.logging.layout.request.OutboundRequestJsonLayout\"/>",
                log -> log.info(REQUEST_FORMAT, outArgs)).getFirst();
        assertEquals("artifactory-request-out", outbound.get("log_name").asText());
        assertEquals("npm-remote", outbound.at("/request/remote_repository").asText());
        assertEquals(2048, outbound.at("/response/length").asLong());
        assertEquals("miss", outbound.get("cache").asText());
        // xid is still in MDC at this point, so its absence shows the outbound layout does not
        // write it.
        assertFalse(outbound.has("xid"));

        // The storage layout takes its request and response values from these MDC keys rather than
        // from the message or its arguments.
        MDC.put(BinaryRequestOutKeys.KEY_DATE_TIME.getKeyName(), "2026-12-10T10:00:00.000Z");
        MDC.put(BinaryRequestOutKeys.KEY_REPO.getKeyName(), "s3-store");
        MDC.put(BinaryRequestOutKeys.KEY_METHOD.getKeyName(), "PUT");
        MDC.put(BinaryRequestOutKeys.KEY_URL.getKeyName(), "https://bucket/ab/abcd");
        MDC.put(BinaryRequestOutKeys.KEY_SHA1.getKeyName(), "abcd");
        MDC.put(BinaryRequestOutKeys.KEY_LENGTH.getKeyName(), "4096");
        MDC.put(BinaryRequestOutKeys.KEY_STATUS.getKeyName(), "201");
        MDC.put(BinaryRequestOutKeys.KEY_DURATION.getKeyName(), "9");
        JsonNode storage = logThrough(
                "<layout class=\"org.talleto.logging.layout.request.StorageOutboundRequestJsonLayout\"/>",
                log -> log.info("stored")).getFirst();
        assertEquals("artifactory-binarystore-request-out", storage.get("log_name").asText());
        // No user key is set, yet the layout writes "internal" as the user.
        assertEquals("internal", storage.at("/request/user").asText());
        assertEquals("abcd", storage.at("/request/sha1").asText());
        assertEquals("PUT", storage.at("/request/method").asText());
        assertEquals(4096, storage.at("/response/length").asLong());
        assertEquals("201", storage.at("/response/status").asText());
    }

    @Test
    void federationAndCleanupAuditLayouts() throws Exception {
        JsonNode federation = logThrough(
                "<layout class=\"org.talleto.logging.layout.federation.ServiceFederationJsonLayout\"/>",
                log -> log.warn("member {} is behind", "site-b")).getFirst();
        assertEquals("artifactory-federation-service", federation.get("log_name").asText());
        assertEquals("member site-b is behind", federation.at("/service_federation/message").asText());
        assertEquals("WARN", federation.at("/service_federation/loglevel").asText());
        // Unlike the service layout, which writes the logger's class name, the federation layout
        // writes the source file name as class.
        assertEquals("JsonLayoutsTest.java", federation.at("/service_federation/class").asText());

        JsonNode cleanup = logThrough("<layout class=\"org.talleto.logging.layout.cleanup.CleanupAuditJsonLayout\"/>",
                log -> log.info("{}", "libs-local/old/a.jar")).getFirst();
        assertEquals("artifactory-cleanup-audit", cleanup.get("log_name").asText());
        assertEquals("libs-local/old/a.jar", cleanup.get("cleaned_node").asText());
        assertTrue(cleanup.get("timestamp").asText().endsWith("Z"));
        // An event built with no arguments has no node to report, so doLayout returns null and
        // nothing is written.
        assertNull(new CleanupAuditJsonLayout().doLayout(new LoggingEvent(null, new LoggerContext().getLogger("audit"),
                Level.INFO, "cleanup run done", null, null)), "no cleaned node, no line");
    }
}
