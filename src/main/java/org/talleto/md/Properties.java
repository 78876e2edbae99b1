/*
 * A LinkedHashMultimap keeps insertion order and lets a key hold several distinct values, while a
 * repeated key/value pair is stored once.
 */
package org.talleto.md;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Map;

/**
 * Properties of an item: each key may hold several values.
 */
public class Properties {

    private final Multimap<String, String> values = LinkedHashMultimap.create();

    /**
     * Returns this, so calls chain: put("a","1").put("a","2").
     */
    public Properties put(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Map<String, Collection<String>> asMap() {
        // A live Guava view, not a copy: changes through it write into this object.
        return values.asMap();
    }
}
