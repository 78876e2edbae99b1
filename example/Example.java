/*
 * Wires a local HTTP endpoint to the server's event dispatch. The endpoint hands the first POST
 * body it gets to a CompletableFuture that main later waits on. The server context is built on a
 * fresh temporary home and refreshed. The endpoint's URL is then registered for AFTER_CREATE, and
 * one storage event for a jar with a build.number property is sent through the dispatcher. The
 * endpoint is stopped in finally, whether or not startup or dispatch throws.
 */
import com.sun.net.httpserver.HttpServer;
import org.talleto.common.home.ArtifactoryHome;
import org.talleto.fs.ItemInfo;
import org.talleto.md.Properties;
import org.talleto.repo.RepoPath;
import org.talleto.sapi.fs.VfsItem;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.unifiedevent.UnifiedEventService;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.registry.RegistrationService;
import org.slf4j.LoggerFactory;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

/**
 * Starts the server part on a temporary home, registers an HTTP consumer for AFTER_CREATE and sends it a
 * storage event. This file plays the host: the consumer's local endpoint.
 */
public class Example {

    public static void main(String[] args) throws Exception {
        CompletableFuture<String> received = new CompletableFuture<>();
        // Port 0 lets the OS pick a free port; the real port is read back when the endpoint URL is
        // built.
        HttpServer consumer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        consumer.createContext("/events", exchange -> {
            // complete does nothing once the future is done, so only the first request's body is
            // kept.
            received.complete(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        consumer.start();

        ArtifactoryHome home = new ArtifactoryHome(Files.createTempDirectory("artifactory-home").toFile());
        // Closing the context fires its close event, which shuts down pools made by
        // ArtifactoryExecutorFactory.
        try (ArtifactoryApplicationContext context = new ArtifactoryApplicationContext(home)) {
            // Beans exist only after refresh, so getBean and registration must come after it.
            context.refresh();
            String endpoint = "http://127.0.0.1:" + consumer.getAddress().getPort() + "/events";
            context.getBean(RegistrationService.class).registerConsumer(SupportedConsumers.WORKER, endpoint, false,
                    Map.of(SupportedUnifiedEvents.AFTER_CREATE, Map.of()));
            LoggerFactory.getLogger(Example.class).info("Registered the consumer at {}", endpoint);

            VfsItem<ItemInfo> item = new VfsItem<>(new ItemInfo(new RepoPath("libs-release-local",
                    "org/acme/app/1.0/app-1.0.jar", false), System.currentTimeMillis(), System.currentTimeMillis(),
                    "admin"), new Properties().put("build.number", "42"));
            DispatcherResponse response = context.getBean(UnifiedEventService.class)
                    .sendStorageEvent(SupportedUnifiedEvents.AFTER_CREATE, item, null, null);

            System.out.println("Consolidated response: " + response);
            // get() has no time limit: main waits here until the endpoint has been called.
            System.out.println("Consumer received: " + received.get());
        } finally {
            // A delay of 0 stops the endpoint at once, without waiting for open exchanges.
            consumer.stop(0);
        }
    }
}
