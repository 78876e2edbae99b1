/*
 * Checks how configured custom HTTP headers reach outgoing requests and how the validator rejects
 * bad header lists. Settings are read from artifactory.* system properties. A test may set several
 * of these in turn, so later assertions in the same test see everything set before them, and the
 * after-each hook clears them all. One helper builds headers with the flag false, and another runs
 * the validator, requires a ConfigurationException and returns its message so each check can look
 * for one substring.
 */
package org.talleto.remote;

import org.apache.http.Header;
import org.apache.http.client.methods.HttpGet;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.talleto.MasterKey;
import org.talleto.TestContexts;
import org.talleto.config.ConfigurationException;
import org.talleto.repo.remote.CustomHttpHeader;
import org.talleto.spring.ArtifactoryApplicationContext;
import org.talleto.util.CustomHttpHeaderUtils;
import org.talleto.util.CustomHttpHeaderValidator;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CustomHttpHeadersTest {

    @AfterEach
    void clearSettings() {
        // Removes every artifactory.* property after each test, so a disabled switch, block list
        // or count limit set in one test cannot leak into the next; keys are Objects, hence
        // toString.
        System.getProperties().keySet().removeIf(key -> key.toString().startsWith("artifactory."));
    }

    static CustomHttpHeader header(String name, String value) {
        // The third argument is false here, whereas the request test passes true for the values it
        // expects to see decrypted.
        return new CustomHttpHeader(name, value, false);
    }

    static String rejection(CustomHttpHeader... headers) {
        // Fails the test unless validation throws a ConfigurationException; the message is
        // returned so the caller can tell by a substring which rule fired.
        return assertThrows(ConfigurationException.class,
                () -> CustomHttpHeaderValidator.validate(Arrays.asList(headers))).getMessage();
    }

    @Test
    void headersAreSetOnTheRequestWithSensitiveValuesDecrypted(@TempDir Path home) throws Exception {
        // The master key is created under the same home the context starts on, so a value from
        // masterKey.encrypt can be decrypted when the request is built.
        MasterKey masterKey = new MasterKey(home);
        try (ArtifactoryApplicationContext context = TestContexts.start(home.toFile(), c -> { })) {
            HttpGet request = new HttpGet("https://registry.example/lodash");
            // Only three of the eight entries reach the request. The encrypted key arrives as
            // key-123, and the sensitive value with no recognisable encryption passes through as
            // visible. The later x-team replaces X-Team regardless of case. The {DESede} value,
            // the empty sensitive value, the null value and the null entry add nothing.
            CustomHttpHeaderUtils.addCustomHttpHeadersToRequest(request, "npm-remote", Arrays.asList(
                    header("X-Team", "builds"),
                    new CustomHttpHeader("X-Api-Key", masterKey.encrypt("key-123"), true),
                    new CustomHttpHeader("X-Legacy", "{DESede}abcdef", true),
                    new CustomHttpHeader("X-Cleared", "", true),
                    new CustomHttpHeader("X-Plain-Secret", "visible", true),
                    header("X-Null", null),
                    null,
                    header("x-team", "replaced")));
            // Header strings are sorted before comparing, so the assertion does not depend on the
            // order in which the request stores them.
            assertEquals(List.of("X-Api-Key: key-123", "X-Plain-Secret: visible", "x-team: replaced"),
                    Stream.of(request.getAllHeaders()).map(Header::toString).sorted().toList());

            // With the feature switched off, the same call adds nothing, even for a single valid
            // plain header.
            System.setProperty("artifactory.remoteRepo.customHttpHeaders.enabled", "false");
            HttpGet untouched = new HttpGet("https://registry.example/lodash");
            CustomHttpHeaderUtils.addCustomHttpHeadersToRequest(untouched, "npm-remote", List.of(header("X-Team", "a")));
            assertEquals(0, untouched.getAllHeaders().length);
        }
    }

    @Test
    void normalizedCopyDropsNullsAndCopies() {
        CustomHttpHeader original = new CustomHttpHeader("X-A", "1", true);
        // Null entries are dropped and the surviving header is equal to the original but a
        // different object; a null list yields an empty list rather than null.
        List<CustomHttpHeader> copy = CustomHttpHeaderUtils.normalizedCopy(Arrays.asList(null, original, null));
        assertEquals(List.of(original), copy);
        assertNotSame(original, copy.getFirst());
        assertTrue(CustomHttpHeaderUtils.normalizedCopy(null).isEmpty());
    }

    @Test
    void validatorAcceptsValidHeadersAndEmptyLists() {
        // A null list, an empty list, and a sensitive header with an empty value all pass.
        assertDoesNotThrow(() -> CustomHttpHeaderValidator.validate(null));
        assertDoesNotThrow(() -> CustomHttpHeaderValidator.validate(List.of()));
        assertDoesNotThrow(() -> CustomHttpHeaderValidator.validate(List.of(header("X-Team", "builds"),
                new CustomHttpHeader("X-Token", "", true))));
    }

    @Test
    void validatorRejectsBadNamesAndValues() {
        // Each line trips one rule: a null entry, a blank name, a percent sign in the name, a
        // 257-character name over the 256 limit, and a space that breaks the RFC 7230 token rule.
        // The rest cover the same name in another case, a null value, a percent in a value, a
        // 4097-character value over the 4096 limit, an embedded CRLF, and a blank value.
        assertTrue(rejection((CustomHttpHeader) null).contains("null entries"));
        assertTrue(rejection(header(" ", "v")).contains("must not be empty"));
        assertTrue(rejection(header("X-%41", "v")).contains("'%'"));
        assertTrue(rejection(header("X-" + "a".repeat(255), "v")).contains("256"));
        assertTrue(rejection(header("X Team", "v")).contains("RFC 7230"));
        assertTrue(rejection(header("X-Team", "a"), header("x-team", "b")).contains("Duplicate"));
        assertTrue(rejection(header("X-Team", null)).contains("must not be null"));
        assertTrue(rejection(header("X-Team", "50%")).contains("'%'"));
        assertTrue(rejection(header("X-Team", "a".repeat(4097))).contains("4096"));
        assertTrue(rejection(header("X-Team", "a\r\nHost: evil")).contains("CRLF"));
        assertTrue(rejection(header("X-Team", " ")).contains("must not be empty"));
    }

    @Test
    void validatorAppliesTheBlockListPrefixesWhiteListAndCount() {
        // Both names are rejected with no property set, and authorization matches in lower case.
        assertTrue(rejection(header("authorization", "x")).contains("not allowed"));
        assertTrue(rejection(header("X-JFrog-Art-Api", "x")).contains("not allowed"));
        // Naming a header in the whitelist property lets an otherwise blocked name through.
        System.setProperty("artifactory.remoteRepo.customHttpHeaders.whitelist", "X-JFrog-Art-Api");
        assertDoesNotThrow(() -> CustomHttpHeaderValidator.validate(List.of(header("X-JFrog-Art-Api", "x"))));
        // The block-list property is a regular expression, so X-Internal-.* catches X-Internal-Id.
        System.setProperty("artifactory.remoteRepo.customHttpHeaders.blockList", "X-Internal-.*");
        assertTrue(rejection(header("X-Internal-Id", "x")).contains("not allowed"));
        // A block list that is not a valid pattern makes validation fail with an invalid-header
        // message, here even for the harmless X-Team.
        System.setProperty("artifactory.remoteRepo.customHttpHeaders.blockList", "X-(");
        assertTrue(rejection(header("X-Team", "x")).contains("Invalid custom HTTP header"));

        // A maxCount of 1 rejects a list of two.
        System.setProperty("artifactory.remoteRepo.customHttpHeaders.maxCount", "1");
        assertTrue(rejection(header("X-A", "1"), header("X-B", "2")).contains("must not exceed 1"));

        // The broken block list and maxCount are still set, yet the message names the disabled
        // switch, so that check comes first; an empty list still passes while disabled.
        System.setProperty("artifactory.remoteRepo.customHttpHeaders.enabled", "false");
        assertTrue(rejection(header("X-A", "1")).contains("disabled"));
        assertDoesNotThrow(() -> CustomHttpHeaderValidator.validate(Collections.emptyList()));
    }
}
