/*
 * Checks that extractMetadataFromExtraLogParam reads the event argument at the given index and
 * copies the map's non-null entries into the JSON map. It leaves the JSON map as it was when the
 * index is out of range or the argument is not a map. The JSON map starts with repo
 * "from-context", so each result shows only what was added.
 */
package org.talleto.logging.layout;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.spi.LoggingEvent;
import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;

class BaseJsonLayoutTest {

    static Map<String, Object> extract(int index, Object... args) {
        // The arguments are attached directly to the event; "msg" has no placeholders, so only the
        // argument array matters.
        LoggingEvent event = new LoggingEvent("fqcn", new LoggerContext().getLogger("test"), Level.INFO, "msg", null, args);
        Map<String, Object> json = new HashMap<>(Map.of("repo", "from-context"));
        new BaseJsonLayout().extractMetadataFromExtraLogParam(json, event, index);
        return json;
    }

    @Test
    void metadataMapSkipsNullValues() {
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("cache", "hit");
        metadata.put("empty", null);
        // Index 1 selects the map, so cache is added while the null entry and the existing repo
        // are left out.
        assertEquals(Map.of("repo", "from-context", "cache", "hit"), extract(1, "a", metadata));
    }

    @Test
    void noMetadataWhenTheIndexIsOffOrTheArgumentIsNotAMap() {
        Map<String, Object> untouched = Map.of("repo", "from-context");
        // -1 is below the range, 2 is past the end of a two-element array, and index 0 holds a
        // string, not a map; none of these throws or adds anything.
        assertEquals(untouched, extract(-1, Map.of("cache", "hit")));
        assertEquals(untouched, extract(2, "a", Map.of("cache", "hit")));
        assertEquals(untouched, extract(0, "cache=hit"));
    }
}
