/*
 * Checks that the JSON and standard console filters always give opposite replies. The choice comes
 * from shared.logging.enableJsonConsoleLogAppenders in etc/system.yaml under jf.product.home, and
 * FORCE_CONSOLE_JSON_LOG decides when that file cannot be parsed. The decision is cached in the
 * static ConsoleJsonFormatFilter.isEnabled, so the tests clear it whenever they write a new file
 * and after each test.
 */
package org.talleto.logging.filters;

import ch.qos.logback.core.spi.FilterReply;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ConsoleFormatFiltersTest {

    @TempDir
    Path home;

    @AfterEach
    void reset() {
        // Without this reset, the cached decision and the properties would carry into the next
        // test.
        ConsoleJsonFormatFilter.isEnabled = null;
        System.clearProperty("jf.product.home");
        System.clearProperty("FORCE_CONSOLE_JSON_LOG");
    }

    void homeWithSystemYaml(String yaml) throws IOException {
        Files.createDirectories(home.resolve("etc"));
        Files.writeString(home.resolve("etc/system.yaml"), yaml);
        System.setProperty("jf.product.home", home.toString());
        // Clearing the cache makes the next decide call read the newly written file.
        ConsoleJsonFormatFilter.isEnabled = null;
    }

    static void assertReplies(FilterReply json, FilterReply standard) {
        assertEquals(json, new ConsoleJsonFormatFilter().decide("event"));
        assertEquals(standard, new ConsoleStandardFormatFilter().decide("event"));
    }

    @Test
    void systemYamlChoosesTheJsonOrTheStandardConsole() throws IOException {
        homeWithSystemYaml("shared:\n  logging:\n    enableJsonConsoleLogAppenders: true\n");
        assertReplies(FilterReply.ACCEPT, FilterReply.DENY);

        homeWithSystemYaml("shared:\n  logging:\n    enableJsonConsoleLogAppenders: false\n");
        assertReplies(FilterReply.DENY, FilterReply.ACCEPT);
    }

    @Test
    void unreadableSystemYamlFallsBackToTheForceProperty() throws IOException {
        // The unclosed flow sequence makes the YAML unparseable, so the decision falls to the
        // property set below.
        homeWithSystemYaml("shared: [unclosed");
        System.setProperty("FORCE_CONSOLE_JSON_LOG", "true");
        assertReplies(FilterReply.ACCEPT, FilterReply.DENY);
    }
}
