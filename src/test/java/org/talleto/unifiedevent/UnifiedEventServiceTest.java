/*
 * Drives UnifiedEventService in a test context whose workers addon is the recording double, so
 * each envelope handed to the worker can be inspected. Each test gets a fresh context with a local
 * repository libs-local. The security context is cleared afterwards because one test puts an
 * authentication on the thread. The tests cover the envelope fields of a storage event, the type
 * and subject each send method yields, a worker stop turning into a 409 UnifiedEventException,
 * HTTP consumers where a failing endpoint does not block the event, and the token request
 * TokenHandler builds.
 */
package org.talleto.unifiedevent;

import com.sun.net.httpserver.HttpServer;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.token.TokenClient;
import org.jfrog.access.client.token.TokenRequest;
import org.jfrog.access.client.token.TokenResponse;
import org.jfrog.access.token.JwtAccessToken;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.security.core.context.SecurityContextHolder;
import org.talleto.TestContexts;
import org.talleto.addon.replication.ReplicationTargetInfo;
import org.talleto.api.repo.RepositoryServiceImpl;
import org.talleto.exception.UnifiedEventException;
import org.talleto.fs.FileInfo;
import org.talleto.fs.ItemInfo;
import org.talleto.fs.RepoResource;
import org.talleto.md.Properties;
import org.talleto.model.RepoConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.repo.RepoPath;
import org.talleto.request.Request;
import org.talleto.sapi.fs.VfsItem;
import org.talleto.security.access.AccessService;
import org.talleto.security.access.AccessServiceImpl;
import org.talleto.security.access.AccessTokenAuthentication;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.unifiedevent.api.request.ArtifactResourceContext;
import org.talleto.unifiedevent.constants.SupportedConsumers;
import org.talleto.unifiedevent.constants.SupportedUnifiedEvents;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.model.artifact.ArtifactEventData;
import org.talleto.unifiedevent.model.repo.RepoConfigEventData;
import org.talleto.unifiedevent.registry.Consumer;
import org.talleto.unifiedevent.registry.RegistrationService;
import org.talleto.unifiedevent.registry.TokenHandler;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.talleto.unifiedevent.constants.SupportedUnifiedEvents.AFTER_CREATE;

class UnifiedEventServiceTest {

    @TempDir
    File home;
    /**
     * JUnit creates a new test instance per method by default, so each test starts with an empty
     * recorder. The context is given this same instance.
     */
    final RecordingWorkersAddon workers = new RecordingWorkersAddon();
    ArtifactoryApplicationContext context;
    UnifiedEventService service;

    @BeforeEach
    void start() {
        context = TestContexts.start(home, c -> c.registerBean(RecordingWorkersAddon.class, () -> workers));
        service = context.getBean(UnifiedEventService.class);
        RepoConfig repo = new RepoConfig();
        repo.setKey("libs-local");
        repo.setRepoType(RepoDetailsType.LOCAL);
        // The events below are built for paths in libs-local. The LOCAL type set here is what the
        // first test expects as repoType.
        context.getBean(RepositoryServiceImpl.class).addRepoConfig(repo);
    }

    @AfterEach
    void stop() {
        context.close();
        // SecurityContextHolder keeps the authentication per thread. Without clearing it, the
        // ci-bot authentication would carry over into later tests run on the same thread.
        SecurityContextHolder.clearContext();
    }

    /**
     * Every item sits in libs-local, deployed by admin, and has the property build=7; the envelope
     * data is expected to echo these values.
     */
    static VfsItem<ItemInfo> item(String path) {
        return new VfsItem<>(new ItemInfo(new RepoPath("libs-local", path, false), 1L, 2L, "admin"),
                new Properties().put("build", "7"));
    }

    @Test
    void storageEventReachesTheWorkerAsAWholeEnvelope() {
        // The event context's actor comes from this authenticated name, ci-bot, while deployedBy
        // still reports admin from the item.
        SecurityContextHolder.getContext().setAuthentication(
                new AccessTokenAuthentication(new JwtAccessToken("token", "ci-bot")));
        DispatcherResponse response = service.sendStorageEvent(AFTER_CREATE, item("org/a/a-1.jar"), null, null);

        assertTrue(response.shouldProceed());
        // The in-process worker gets the envelope object itself, not JSON, so its fields are
        // checked directly. The subject is the repo key and path joined by a slash, and dataSchema
        // is the event's camel-case name.
        EventEnvelope<?> event = workers.events.getFirst();
        assertEquals("1.0", event.specVersion());
        assertNotNull(event.id());
        assertEquals(AFTER_CREATE, event.type());
        assertEquals("libs-local/org/a/a-1.jar", event.subject());
        assertEquals("artifactory", event.source());
        assertEquals("afterCreate", event.dataSchema());
        assertEquals("application/json", event.dataContentType());
        ArtifactEventData data = (ArtifactEventData) event.data();
        assertEquals(RepoDetailsType.LOCAL, data.artifact().repoType());
        assertEquals("a-1.jar", data.artifact().name());
        assertEquals("admin", data.artifact().deployedBy());
        // The values are copied into a List because the stored property collection need not be a
        // List.
        assertEquals(List.of("7"), List.copyOf(data.artifact().properties().get("build")));
        assertEquals("ci-bot", data.context().actor());
    }

    @Test
    void everyKindOfEventIsSentWithItsTypeAndSubject() {
        RepoPath path = new RepoPath("libs-local", "org/b/b-2.jar", false);
        // Five different send methods are called in turn. The recorder keeps call order, so the
        // type and subject lists below line up with these calls.
        service.sendArtifactEvent(SupportedUnifiedEvents.AFTER_DOWNLOAD,
                Request.builder().repoKey("libs-local").path("org/b/b-2.jar").build(), path);
        service.sendPropertyEvent(SupportedUnifiedEvents.AFTER_PROPERTY_CREATE, item("org/b/b-2.jar"), "p", List.of("v"));
        service.sendReplicationEvent(SupportedUnifiedEvents.BEFORE_FILE_REPLICATION, path, new ReplicationTargetInfo());
        service.sendRemoteArtifactEvent(SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD, ArtifactResourceContext.builder()
                .repoResource(new RepoResource(path, new FileInfo(path, 1L, 2L, "admin", "m", "s1", "s2"))).build());
        service.sendRepoConfigEvent(SupportedUnifiedEvents.AFTER_REPO_CREATE, RepoConfigEventData.builder().build(),
                "libs-local");

        assertEquals(List.of(SupportedUnifiedEvents.AFTER_DOWNLOAD, SupportedUnifiedEvents.AFTER_PROPERTY_CREATE,
                        SupportedUnifiedEvents.BEFORE_FILE_REPLICATION, SupportedUnifiedEvents.AFTER_REMOTE_DOWNLOAD,
                        SupportedUnifiedEvents.AFTER_REPO_CREATE),
                workers.events.stream().map(EventEnvelope::type).toList());
        // The repo config event's subject is the bare repository key. The four item events use
        // key/path.
        assertEquals(List.of("libs-local/org/b/b-2.jar", "libs-local/org/b/b-2.jar", "libs-local/org/b/b-2.jar",
                        "libs-local/org/b/b-2.jar", "libs-local"),
                workers.events.stream().map(EventEnvelope::subject).toList());
        // Index 3 is the remote download: the last string given to FileInfo comes out as sha256.
        // Its source starts with jfrt@, unlike the plain artifactory source of a storage event.
        ArtifactEventData remote = (ArtifactEventData) workers.events.get(3).data();
        assertEquals("s2", remote.artifact().sha256());
        assertTrue(workers.events.get(3).source().startsWith("jfrt@"));
    }

    @Test
    void workerStopBlocksTheEventWithItsMessage() {
        // The recorder now throws WorkerStopException. The service surfaces that as a
        // UnifiedEventException with code 409 and the worker's message unchanged.
        workers.stopMessage = "not allowed by policy";
        UnifiedEventException e = assertThrows(UnifiedEventException.class,
                () -> service.sendStorageEvent(AFTER_CREATE, item("a.jar"), null, null));
        assertEquals(409, e.getErrorCode());
        assertEquals("not allowed by policy", e.getMessage());
    }

    @Test
    void httpConsumerReceivesTheEnvelopeAndAFailingOneDoesNotBlock() throws Exception {
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back through getAddress() below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ok", exchange -> {
            received.add(exchange.getRequestMethod() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 declares a response with no body; closing the exchange completes it.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/fail", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            RegistrationService registration = context.getBean(RegistrationService.class);
            // Two HTTP consumers on AFTER_CREATE with empty filters: /ok answers 200 and /fail
            // answers 500. The event must still proceed, and /ok must see exactly one POST.
            registration.registerConsumer(SupportedConsumers.WORKER, base + "/ok", false, Map.of(AFTER_CREATE, Map.of()));
            registration.registerConsumer(SupportedConsumers.XRAY, base + "/fail", false, Map.of(AFTER_CREATE, Map.of()));

            assertTrue(service.sendStorageEvent(AFTER_CREATE, item("c.jar"), null, null).shouldProceed());
            assertEquals(1, received.size());
            assertTrue(received.getFirst().startsWith("POST {"));
            assertTrue(received.getFirst().contains("\"subject\":\"libs-local/c.jar\""));
            // In the JSON sent over HTTP the type carries the org.talleto. prefix, unlike the enum
            // value the in-process worker sees.
            assertTrue(received.getFirst().contains("\"type\":\"org.talleto.afterCreate\""));
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    void consumerTokenIsIssuedByTheAccessClientForTheService() {
        List<TokenRequest> requests = new CopyOnWriteArrayList<>();
        // Records each token request and numbers tokens by call count, so token-1 shows this was
        // the first and only request.
        TokenClient tokenClient = new TokenClient() {
            @Override
            public TokenResponse create(TokenRequest request) {
                requests.add(request);
                return new TokenResponse("token-" + requests.size());
            }
        };
        AccessClient accessClient = new AccessClient() {
            @Override
            public TokenClient token() {
                return tokenClient;
            }
        };
        // Only getAccessClient is overridden. getArtifactoryServiceId still comes from
        // AccessServiceImpl and supplies the expected issuer and subject.
        AccessService access = new AccessServiceImpl() {
            @Override
            public AccessClient getAccessClient() {
                return accessClient;
            }
        };
        TokenHandler tokens = new TokenHandler(access);
        assertEquals("token-1", tokens.getToken(Consumer.builder().name(SupportedConsumers.WORKER).build()));
        TokenRequest request = requests.getFirst();
        String serviceId = access.getArtifactoryServiceId().getFormattedName();
        // The expected request: audience jfrt@*, scope applied-permissions/admin, the service id
        // as both issuer and subject, and expiresIn 60.
        assertEquals(List.of("jfrt@*", "applied-permissions/admin", serviceId, serviceId, 60L), List.of(
                request.getAudience(), request.getScopes(), request.getIssuer(), request.getSubject(), request.getExpiresIn()));
    }
}
