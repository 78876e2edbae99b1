/*
 * Checks token providers and auth helpers for remote repositories, using configs added through the
 * repository service of a freshly started context. Each test gets a new master key, a local SSO
 * token server and a context, and all of them are torn down afterwards. The SSO test is one
 * sequence over shared state: the server's grant list, its expiresIn and failing switches, and the
 * provider's cached token. Each of its assertions therefore depends on the calls before it.
 */
package org.talleto.remote;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.MasterKey;
import org.talleto.TestContexts;
import org.talleto.addon.ansible.AnsibleAuthHelper;
import org.talleto.addon.ansible.SsoRemoteTokenProvider;
import org.talleto.addon.common.DefaultRemoteTokenProvider;
import org.talleto.addon.conan.ConanAuthUtil;
import org.talleto.addon.docker.DockerPreemptiveAuthHelper;
import org.talleto.api.repo.RepositoryServiceImpl;
import org.talleto.descriptor.repo.RepoDescriptor;
import org.talleto.model.RemoteRepoConfig;
import org.talleto.model.RemoteRepositoryRepoTypeConfig;
import org.talleto.repo.RepoDetailsType;
import org.talleto.spring.ArtifactoryApplicationContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class RemoteAuthTest {

    /** An Ansible Galaxy SSO server on 127.0.0.1: answers a refresh-token grant with a new token, or fails. */
    static class GalaxySso {
        /**
         * Every request body received, in order. Its size also numbers the tokens, so the n-th
         * grant returns access-n whether it fails or not, which is why a later success yields
         * access-6.
         */
        final List<String> grantsSeen = new ArrayList<>();
        final HttpServer server;
        /**
         * Seconds until expiry written into each response; tests change it between calls.
         */
        int expiresIn = 3600;
        boolean failing;

        GalaxySso() throws IOException {
            // Port 0 lets the system choose a free port, which url reads back from the bound
            // address.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/token", exchange -> {
                grantsSeen.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                byte[] body = ("{\"access_token\":\"access-" + grantsSeen.size() + "\",\"expires_in\":" + expiresIn + "}")
                        .getBytes(StandardCharsets.UTF_8);
                // A failing answer still carries a token body with status 503. The provider does
                // not use that token, as the access-3 check after failing shows.
                exchange.sendResponseHeaders(failing ? 503 : 200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
        }

        String url() {
            return "http://127.0.0.1:" + server.getAddress().getPort() + "/token";
        }
    }

    @TempDir
    Path home;
    MasterKey masterKey;
    GalaxySso sso;
    ArtifactoryApplicationContext context;
    RepositoryServiceImpl repositories;

    @BeforeEach
    void start() throws Exception {
        // The master key is created under the home the context then starts on, so encrypted
        // passwords in repo configs can be decrypted by the providers.
        masterKey = new MasterKey(home);
        sso = new GalaxySso();
        context = TestContexts.start(home.toFile(), c -> { });
        repositories = context.getBean(RepositoryServiceImpl.class);
    }

    @AfterEach
    void stop() {
        context.close();
        sso.server.stop(0);
        // Clears the Docker flag one test sets, since this class does no blanket cleanup of
        // artifactory.* properties.
        System.clearProperty("artifactory.dockerPreemptiveAuthOnSmartReposEnabled");
    }

    /**
     * Registers a remote repo with the given credentials and package-type settings and returns the
     * config. Later changes to its password reach the providers, which the SSO test relies on.
     */
    RemoteRepoConfig remote(String key, String username, String password, Map<String, String> packageTypeConfig) {
        RemoteRepositoryRepoTypeConfig typeConfig = new RemoteRepositoryRepoTypeConfig();
        typeConfig.setUsername(username);
        typeConfig.setPassword(password);
        RemoteRepoConfig config = new RemoteRepoConfig();
        config.setKey(key);
        config.setRepoType(RepoDetailsType.REMOTE);
        config.setRepoTypeConfig(typeConfig);
        config.setPackageTypeConfig(packageTypeConfig);
        repositories.addRepoConfig(config);
        return config;
    }

    @Test
    void defaultProviderGivesTheDecryptedPassword() throws Exception {
        // The password is returned decrypted when encrypted and as given when plain; an empty
        // password, an unknown key or a null key yields null.
        remote("encrypted", "u", masterKey.encrypt("s3cret"), null);
        remote("plain", "u", "plain-pass", null);
        remote("no-password", "u", "", null);
        DefaultRemoteTokenProvider provider = context.getBean(DefaultRemoteTokenProvider.class);
        assertEquals("s3cret", provider.getToken(Map.of(), "GET", "/", "encrypted"));
        assertEquals("plain-pass", provider.getToken(Map.of(), "GET", "/", "plain"));
        assertNull(provider.getToken(Map.of(), "GET", "/", "no-password"));
        assertNull(provider.getToken(Map.of(), "GET", "/", "unknown"));
        assertNull(provider.getToken(Map.of(), "GET", "/", null));
    }

    @Test
    void ssoProviderCachesRefreshesAndFallsBack() throws Exception {
        Map<String, String> withAuthUrl = Map.of("authUrl", sso.url());
        // The repo password holds the refresh token, and packageTypeConfig points authUrl at the
        // local server.
        RemoteRepoConfig galaxy = remote("galaxy", null, masterKey.encrypt("refresh-1"), withAuthUrl);
        SsoRemoteTokenProvider provider = context.getBean(SsoRemoteTokenProvider.class);

        // The first call trades refresh-1 for access-1 and the second reuses it, so the server
        // sees exactly one grant.
        assertEquals("access-1", provider.getToken(Map.of(), "GET", "/", "galaxy"));
        assertEquals("access-1", provider.getToken(Map.of(), "GET", "/", "galaxy"), "kept while valid");
        assertEquals(List.of("grant_type=refresh_token&refresh_token=refresh-1"), sso.grantsSeen);

        // A new refresh token misses the cache and fetches access-2. With expiresIn 30 that token
        // is already inside the 60 second margin, so the next call fetches access-3.
        galaxy.getRepoTypeConfig().setPassword("refresh-2");
        sso.expiresIn = 30;
        assertEquals("access-2", provider.getToken(Map.of(), "GET", "/", "galaxy"), "a new refresh token, a new key");
        assertEquals("access-3", provider.getToken(Map.of(), "GET", "/", "galaxy"), "fetched anew within 60 s of expiry");
        // Grant 4 fails, and the provider falls back to the still-cached access-3.
        sso.failing = true;
        assertEquals("access-3", provider.getToken(Map.of(), "GET", "/", "galaxy"), "the old token while refresh fails");

        // Nothing is cached for refresh-3 and grant 5 fails, so null comes back.
        galaxy.getRepoTypeConfig().setPassword("refresh-3");
        assertNull(provider.getToken(Map.of(), "GET", "/", "galaxy"), "nothing usable left");
        sso.failing = false;
        // A negative expiresIn makes grant 6 succeed with an already expired token. It is returned
        // on this call, but when the next refresh fails it is not reused.
        sso.expiresIn = -1;
        assertEquals("access-6", provider.getToken(Map.of(), "GET", "/", "galaxy"));
        sso.failing = true;
        assertNull(provider.getToken(Map.of(), "GET", "/", "galaxy"), "an expired token is not used");

        // Without authUrl the SSO provider gives null. shouldUseSsoAuth is false for a repo
        // without authUrl, for an unknown key, and for a blank password.
        remote("no-url", null, "refresh", Map.of());
        assertNull(provider.getToken(Map.of(), "GET", "/", "no-url"));
        assertNull(provider.getToken(Map.of(), "GET", "/", null));
        assertTrue(AnsibleAuthHelper.shouldUseSsoAuth("galaxy"));
        assertFalse(AnsibleAuthHelper.shouldUseSsoAuth("no-url"));
        assertFalse(AnsibleAuthHelper.shouldUseSsoAuth("unknown"));
        remote("no-password", null, " ", withAuthUrl);
        assertFalse(AnsibleAuthHelper.shouldUseSsoAuth("no-password"));
    }

    @Test
    void dockerPreemptiveAuthAndConanForcedAuth() {
        // Preemptive auth holds for the smart repo with a username but not for a non-smart repo, a
        // smart repo with no username, or an unknown key; the system property set to false turns
        // it off.
        remote("docker-smart", "user", null, null).setSmart(true);
        remote("docker-plain", "user", "pass", null);
        remote("docker-anonymous", null, null, null).setSmart(true);
        assertTrue(DockerPreemptiveAuthHelper.shouldUsePreemptiveAuth("docker-smart"));
        assertFalse(DockerPreemptiveAuthHelper.shouldUsePreemptiveAuth("docker-plain"));
        assertFalse(DockerPreemptiveAuthHelper.shouldUsePreemptiveAuth("docker-anonymous"));
        assertFalse(DockerPreemptiveAuthHelper.shouldUsePreemptiveAuth("unknown"));
        System.setProperty("artifactory.dockerPreemptiveAuthOnSmartReposEnabled", "false");
        assertFalse(DockerPreemptiveAuthHelper.shouldUsePreemptiveAuth("docker-smart"));

        // When a key exists as both a local and a virtual descriptor, the local one's
        // forceConanAuthentication flag decides; the virtual flag counts for a key that exists
        // only as virtual.
        repositories.addRepoDescriptor(descriptor("conan-local", false));
        repositories.addVirtualRepoDescriptor(descriptor("conan-virtual", true));
        repositories.addVirtualRepoDescriptor(descriptor("conan-local", true));
        assertFalse(ConanAuthUtil.forceAuthIsNeededForRepo("conan-local"), "the local descriptor decides");
        assertTrue(ConanAuthUtil.forceAuthIsNeededForRepo("conan-virtual"));
        assertFalse(ConanAuthUtil.forceAuthIsNeededForRepo("unknown"));
    }

    static RepoDescriptor descriptor(String key, boolean forceAuth) {
        RepoDescriptor descriptor = new RepoDescriptor();
        descriptor.setKey(key);
        descriptor.setForceConanAuthentication(forceAuth);
        return descriptor;
    }
}
