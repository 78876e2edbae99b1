/*
 * Checks how call-home data is collected. MetricsListenerService.send builds a key for each unique
 * call and records a length in that key's histogram in CallHomeMetrics. The key is made of
 * service, package type, repo class, user agent product, action and status class, and
 * MetricsThreadLocal supplies the package type, repo class and action. maxCallsToTrack in
 * system.yaml caps the number of keys, and once it is exceeded the oldest key and its registry
 * histogram are evicted. Request headers are supplied by a small dynamic proxy.
 */
package org.talleto.metrics;

import com.codahale.metrics.Histogram;
import jakarta.servlet.http.HttpServletRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.TestContexts;
import org.talleto.metrics.callhome.CallHomeDataModel;
import org.talleto.metrics.callhome.CallHomeMetrics;
import org.talleto.spring.ArtifactoryApplicationContext;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CallHomeMetricsTest {

    @TempDir
    Path home;

    @AfterEach
    void unbind() {
        // The metadata is bound to the thread, so it is unbound after each test to keep it from
        // leaking into the next.
        MetricsThreadLocal.unbind();
    }

    static HttpServletRequest request(long contentLength, String userAgent, String forwardedFor) {
        // The proxy answers only the User-Agent and X-Forwarded-For headers, the content length
        // and the remote address, and returns null for every other method.
        return (HttpServletRequest) Proxy.newProxyInstance(CallHomeMetricsTest.class.getClassLoader(),
                new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "getHeader" -> "User-Agent".equals(args[0]) ? userAgent
                            : "X-Forwarded-For".equals(args[0]) ? forwardedFor : null;
                    case "getContentLengthLong" -> contentLength;
                    case "getRemoteAddr" -> "10.0.0.9";
                    default -> null;
                });
    }

    static void bind(String repoClass, String packageType, String action) {
        MetricsMetadata metadata = new MetricsMetadata();
        // The package type is passed through the repoType builder field.
        metadata.setMetricsInfoList(List.of(MetricsInfo.builder().repoClass(repoClass).repoType(packageType)
                .action(action).build()));
        MetricsThreadLocal.bind(metadata);
    }

    @Test
    void sendRecordsAHistogramPerUniqueCallAndEvictsTheOldest() throws IOException {
        Files.createDirectories(home.resolve("etc"));
        // A cap of 2 means the third distinct call below forces an eviction.
        Files.writeString(home.resolve("etc/system.yaml"), "artifactory:\n  callhome:\n    maxCallsToTrack: 2\n");
        try (ArtifactoryApplicationContext context = TestContexts.start(home.toFile(), c -> { })) {
            MetricsListenerService listener = context.getBean(MetricsListenerService.class);
            CallHomeMetrics callHome = context.getBean(CallHomeMetrics.class);

            bind("local", "maven", "UPLOAD");
            // Both uploads share the key "artifactory_maven_local_Apache-Maven_UPLOAD_2**": the
            // product token comes before the "/" and 201 becomes "2**". The remote address comes
            // from the first X-Forwarded-For entry, not from getRemoteAddr.
            listener.send(201, 0, request(2048, "Apache-Maven/3.9.6 (Java 21)", "192.168.1.5, 10.0.0.1"));
            listener.send(201, 0, request(1024, "Apache-Maven/3.9.6 (Java 21)", null));
            String upload = "artifactory_maven_local_Apache-Maven_UPLOAD_2**";
            Histogram uploads = callHome.getCallHomeData().get(upload).getHistogram();
            assertEquals(2, uploads.getCount());
            assertEquals(2048, uploads.getSnapshot().getMax(), "uploads measure the request");
            assertEquals("192.168.1.5", callHome.getCallHomeData().get(upload).callHomeDataModel.getRemoteAddress());

            bind("remote", "npm", "DOWNLOAD");
            // A response length of -1 marks the download NO_CONTENT and 404 becomes "4**". The
            // product is read as "npm" even though the agent starts with "/".
            listener.send(404, -1, request(-1, "/npm/10.2.0 node/v20", null));
            String download = "artifactory_npm_remote_npm_DOWNLOAD_NO_CONTENT_4**";
            assertEquals(-1, callHome.getCallHomeData().get(download).getHistogram().getSnapshot().getMax(),
                    "downloads measure the response");

            bind("local", "maven", "UPLOAD");
            // The request length of -1 makes this UPLOAD_NO_CONTENT with curl as the product, a
            // third key, so the first upload key is evicted.
            listener.send(201, 10, request(-1, "curl/8.0", null));
            Map<String, ?> calls = callHome.getCallHomeData();
            assertEquals(2, calls.size());
            assertTrue(calls.containsKey("artifactory_maven_local_curl_UPLOAD_NO_CONTENT_2**"));
            assertTrue(!calls.containsKey(upload) && !callHome.getMetricsRegistry().getNames().contains(upload),
                    "the oldest call and its histogram go");

            callHome.send(CallHomeDataModel.builder().service("artifactory").action("UPLOAD").build());
            // Fields missing from the model appear as NA or null in the key, and with no length
            // the histogram holds no values.
            assertEquals(0, callHome.getCallHomeData().get("artifactory_NA_NA_null_UPLOAD_null").getHistogram()
                    .getCount(), "a call of unknown length is tracked, not measured");

            // reset empties both the call map and the histogram registry.
            callHome.reset();
            assertTrue(callHome.getCallHomeData().isEmpty() && callHome.getMetricsRegistry().getNames().isEmpty());
        }
    }

    @Test
    void actionNamesMarkEmptyUploadsAndDownloads() {
        // The arguments are action, request length and response length. Neither collaborator is
        // needed for this pure name transformation.
        MetricsListenerService listener = new MetricsListenerService(null, null);
        assertEquals("UPLOAD_NO_CONTENT", listener.transformActionName("UPLOAD", -1L, 10));
        assertEquals("upload", listener.transformActionName("upload", 5L, -1));
        assertEquals("UPLOAD", listener.transformActionName("UPLOAD", null, -1));
        // Action matching ignores case and the suffix is appended to the action as given, so
        // "download" becomes "download_NO_CONTENT".
        assertEquals("download_NO_CONTENT", listener.transformActionName("download", 5L, -1));
        // A download with response length 0 is not marked; here it takes -1.
        assertEquals("DOWNLOAD", listener.transformActionName("DOWNLOAD", -1L, 0));
        assertEquals("DELETE", listener.transformActionName("DELETE", -1L, -1));
    }
}
