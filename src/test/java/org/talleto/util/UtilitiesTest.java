/*
 * Covers several utilities. RetryHelper is tested for its stop condition, its handling of failures
 * and interrupts, and its builder checks. DockerReplicationPathValidator is tested on which paths
 * count as escaping. ExtendedJarInputStream must read a jar placed behind a shell-script prefix.
 * EarlyResponseAwareRequestExecutor is run against raw socket servers that answer early, never
 * answer, answer with nothing, or refuse the upload. ThreadMarker is tested for its per-thread
 * marks and data. The HTTP tests write their responses by hand on a ServerSocket, so the bytes on
 * the wire and their timing are under the test's control.
 */
package org.talleto.util;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.commons.compress.archivers.ArchiveEntry;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UtilitiesTest {

    /**
     * A shared builder with three tries one millisecond apart, so the tests run fast. Callers
     * override maxRetries or the interval before build().
     */
    static RetryHelper.RetryHelperBuilder retry(Runnable operation, java.util.function.BooleanSupplier stop) {
        return RetryHelper.builder().maxRetries(3).retryIntervalMillis(1).operation(operation).stopCondition(stop)
                .logger(org.slf4j.LoggerFactory.getLogger(UtilitiesTest.class)).description("test");
    }

    @Test
    void retryHelperStopsFailsSurvivesAndRefuses() {
        AtomicInteger runs = new AtomicInteger();
        // The condition becomes true after run 2, so execute returns true without a third run.
        assertTrue(retry(runs::incrementAndGet, () -> runs.get() == 2).build().execute());
        assertEquals(2, runs.get());

        runs.set(0);
        // The condition is never true: all three runs happen and execute reports false.
        assertFalse(retry(runs::incrementAndGet, () -> false).build().execute());
        assertEquals(3, runs.get(), "false after the last try");

        runs.set(0);
        // Runs 1 and 2 throw, and the condition itself throws while runs is below 2. Neither
        // exception escapes execute. Run 3 succeeds and the condition sees 3, so the result is
        // true within the three tries.
        assertTrue(retry(() -> {
            if (runs.incrementAndGet() < 3) {
                throw new IllegalStateException("not yet");
            }
        }, () -> {
            if (runs.get() < 2) {
                throw new IllegalStateException("cannot tell");
            }
            return runs.get() == 3;
        }).build().execute());

        // build() rejects zero retries, a negative interval and a null operation.
        assertThrows(IllegalArgumentException.class, () -> retry(() -> { }, () -> true).maxRetries(0).build());
        assertThrows(IllegalArgumentException.class, () -> retry(() -> { }, () -> true).retryIntervalMillis(-1).build());
        assertThrows(NullPointerException.class, () -> retry(null, () -> true).build());

        runs.set(0);
        // With the interrupt flag already set, one run happens and the 1000 ms wait ends at once.
        // execute returns false and leaves the flag set, and Thread.interrupted() reads it and
        // clears it so later tests start clean.
        Thread.currentThread().interrupt();
        assertFalse(retry(runs::incrementAndGet, () -> false).retryIntervalMillis(1000).build().execute());
        assertTrue(Thread.interrupted());
        assertEquals(1, runs.get(), "an interrupt stops the retries");
    }

    @Test
    void dockerReplicationPathsThatEscape() {
        // Absolute paths, . or .. segments, whitespace and backslashes count as escaping. A
        // segment that only begins with .., a colon or dots inside a name, and empty or null input
        // are not flagged.
        assertTrue(DockerReplicationPathValidator.isEscapingPath("/etc/passwd"));
        assertTrue(DockerReplicationPathValidator.isEscapingPath("library/../secret"));
        assertTrue(DockerReplicationPathValidator.isEscapingPath("library/./ubuntu"));
        assertTrue(DockerReplicationPathValidator.isEscapingPath("library/ubuntu latest"));
        assertTrue(DockerReplicationPathValidator.isEscapingPath("library\\ubuntu"));
        assertFalse(DockerReplicationPathValidator.isEscapingPath("library/ubuntu:22.04/manifest.json"));
        assertFalse(DockerReplicationPathValidator.isEscapingPath("library/..ubuntu"));
        assertFalse(DockerReplicationPathValidator.isEscapingPath(""));
        assertFalse(DockerReplicationPathValidator.isEscapingPath(null));
    }

    @Test
    void extendedJarInputStreamSkipsBytesBeforeTheZip() throws Exception {
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        try (JarOutputStream out = new JarOutputStream(jar)) {
            for (String name : List.of("META-INF/x.txt", "org/a/A.class")) {
                out.putNextEntry(new JarEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        ByteArrayOutputStream withStub = new ByteArrayOutputStream();
        // A shell launcher line with false PK markers comes before the real zip data, so the
        // stream has to skip these bytes and start at the first real entry.
        withStub.write("#!/bin/sh\nPK exec java -jar PPK\1\2\n".getBytes(StandardCharsets.UTF_8));
        withStub.write(jar.toByteArray());

        List<String> names = new ArrayList<>();
        try (ExtendedJarInputStream in = new ExtendedJarInputStream(new ByteArrayInputStream(withStub.toByteArray()))) {
            for (ArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // Each entry's content is its own name, so the name=content pairs show that
                // entries line up and that each read stops at its entry's end.
                names.add(entry.getName() + "=" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        assertEquals(List.of("META-INF/x.txt=META-INF/x.txt", "org/a/A.class=org/a/A.class"), names);
    }

    @Test
    void earlyResponseIsHandedBackWhenSendingTheBodyFails() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Thread answering = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    InputStream in = socket.getInputStream();
                    String head = "";
                    // Reads only the request head, up to the blank line, and never the body; then
                    // it answers 413 at once and closes.
                    while (!head.endsWith("\r\n\r\n")) {
                        head += (char) in.read();
                    }
                    OutputStream out = socket.getOutputStream();
                    out.write("HTTP/1.1 413 Payload Too Large\r\nContent-Length: 7\r\nConnection: close\r\n\r\ntoo big"
                            .getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                    // the client sees what was sent
                }
            });
            answering.start();
            try (CloseableHttpClient client = HttpClients.custom().disableAutomaticRetries()
                    .setRequestExecutor(new EarlyResponseAwareRequestExecutor()).build()) {
                HttpPut put = new HttpPut("http://127.0.0.1:" + server.getLocalPort() + "/upload");
                // A 64 MiB body keeps the client writing after the server has answered and stopped
                // reading. The executor must still hand back the 413 and its body rather than the
                // write failure.
                put.setEntity(new ByteArrayEntity(new byte[64 * 1024 * 1024]));
                try (CloseableHttpResponse response = client.execute(put)) {
                    assertEquals(413, response.getStatusLine().getStatusCode());
                    assertEquals("too big", EntityUtils.toString(response.getEntity()));
                }
            }
            // Waits for the server thread to end before the ServerSocket is closed by the try
            // block.
            answering.join();
        }
    }

    @Test
    void failedUploadToASilentServerFailsAtOnce() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             CloseableHttpClient client = HttpClients.custom().disableAutomaticRetries()
                     .setRequestExecutor(new EarlyResponseAwareRequestExecutor()).build()) {
            HttpPut put = new HttpPut("http://127.0.0.1:" + server.getLocalPort() + "/upload");
            // The server socket never accepts, so no reply can come. The body stream fails on its
            // very first read.
            put.setEntity(new InputStreamEntity(new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("disk read failed");
                }
            }));
            // The executor must raise the body's own IOException quickly instead of waiting for a
            // reply. assertTimeoutPreemptively runs the call on another thread and aborts it after
            // ten seconds.
            IOException failure = assertTimeoutPreemptively(Duration.ofSeconds(10),
                    () -> assertThrows(IOException.class, () -> client.execute(put)));
            assertEquals("disk read failed", failure.getMessage());
        }
    }

    /** Answers each connection with {@code answer} once its request head is read, then counts what else arrives. */
    static AtomicInteger serve(ServerSocket server, String answer, BlockingQueue<Integer> bytesAfterHead) {
        AtomicInteger requests = new AtomicInteger();
        new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // The two-second read timeout ends the counting loop below if the client keeps
                    // the connection open without sending more.
                    socket.setSoTimeout(2000);
                    InputStream in = socket.getInputStream();
                    String head = "";
                    while (!head.endsWith("\r\n\r\n")) {
                        head += (char) in.read();
                    }
                    requests.incrementAndGet();
                    socket.getOutputStream().write(answer.getBytes(StandardCharsets.US_ASCII));
                    // Half-closes the socket after the answer so the client sees where the
                    // response ends. Reading continues so that any body bytes the client still
                    // sends get counted.
                    socket.shutdownOutput();
                    int more = 0;
                    try {
                        while (in.read() >= 0) {
                            more++;
                        }
                    } catch (IOException timedOut) {
                        // nothing more came
                    }
                    // One count per connection is queued for the test to poll.
                    bytesAfterHead.add(more);
                } catch (IOException closed) {
                    // accept fails once the test closes the ServerSocket, which ends this thread;
                    // an IOException on the connection ends it too.
                    return;
                }
            }
        }).start();
        return requests;
    }

    @Test
    void sentRequestsAreNotRetriedAndExpectContinueWaitsForTheServer() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             CloseableHttpClient client = HttpClients.custom()
                     .setRequestExecutor(new EarlyResponseAwareRequestExecutor()).build()) {
            // With an empty answer the server closes without a status line. Automatic retries are
            // left on here, yet a POST that was already sent must not be repeated, so exactly one
            // request arrives.
            AtomicInteger requests = serve(server, "", new LinkedBlockingQueue<>());
            HttpPost post = new HttpPost("http://127.0.0.1:" + server.getLocalPort() + "/orders");
            post.setEntity(new StringEntity("order"));
            assertThrows(NoHttpResponseException.class, () -> client.execute(post));
            assertEquals(1, requests.get(), "a POST that was sent is not sent again");
        }
        BlockingQueue<Integer> bytesAfterHead = new LinkedBlockingQueue<>();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The server answers 401 right after the head. With Expect: 100-continue the client
            // gets this final status instead of 100, so it must not send the body and zero bytes
            // follow the head.
            serve(server, "HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n", bytesAfterHead);
            try (CloseableHttpClient client = HttpClients.custom()
                    .setRequestExecutor(new EarlyResponseAwareRequestExecutor()).build()) {
                HttpPut put = new HttpPut("http://127.0.0.1:" + server.getLocalPort() + "/upload");
                put.setConfig(RequestConfig.custom().setExpectContinueEnabled(true).build());
                put.setEntity(new StringEntity("secret"));
                try (CloseableHttpResponse response = client.execute(put)) {
                    assertEquals(401, response.getStatusLine().getStatusCode());
                }
            }
            // poll gives null if no count arrives within five seconds, and that also fails the
            // check.
            assertEquals(0, bytesAfterHead.poll(5, TimeUnit.SECONDS), "the body is not sent to a server that refused it");
        }
    }

    @Test
    void threadMarkersHoldDataUntilUnmarked() {
        // Marks and their data are kept per thread. After unmark, getMarkerData gives an empty map
        // rather than null.
        ThreadMarker.mark("replication");
        ThreadMarker.updateMarkerData("replication", Map.of("target", "site-b"));
        assertTrue(ThreadMarker.isMarkedBy("replication"));
        assertEquals(Map.of("target", "site-b"), ThreadMarker.getMarkerData("replication"));
        ThreadMarker.unmark("replication");
        assertFalse(ThreadMarker.isMarkedBy("replication"));
        assertEquals(Map.of(), ThreadMarker.getMarkerData("replication"));

        // The mark lasts only for the call and is removed afterwards, even when the work throws;
        // the exception passes through unchanged.
        assertEquals("inside", ThreadMarker.executeWithMarker("import", () ->
                ThreadMarker.isMarkedBy("import") ? "inside" : "outside"));
        assertFalse(ThreadMarker.isMarkedBy("import"));
        // The cast chooses the Runnable overload instead of the one that returns a value.
        assertThrows(IllegalStateException.class, () -> ThreadMarker.executeWithMarker("import", (Runnable) () -> {
            throw new IllegalStateException();
        }));
        assertFalse(ThreadMarker.isMarkedBy("import"), "unmarked even when the work fails");
        // Whatever marks these two calls leave, unmarkAll clears both, so nothing is left on this
        // thread for later tests.
        ThreadMarker.updateMarkerData("a", Map.of("k", 1));
        ThreadMarker.mark("b", new ThreadMarkerData());
        ThreadMarker.unmarkAll();
        assertFalse(ThreadMarker.isMarkedBy("a") || ThreadMarker.isMarkedBy("b"));
    }
}
