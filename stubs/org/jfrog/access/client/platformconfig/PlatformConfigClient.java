/*
 * Stand-in for the maker's platform-config client (org.jfrog.access.client.platformconfig): values are kept
 * in memory as JSON and read back with the caller's TypeReference.
 */
package org.jfrog.access.client.platformconfig;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformConfigClient {

    private final ObjectMapper mapper = new ObjectMapper();
    private final Map<String, String> configs = new ConcurrentHashMap<>();

    public void setConfig(String key, Object value, boolean secret) {
        try {
            configs.put(key, mapper.writeValueAsString(value));
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException("Cannot store config " + key, e);
        }
    }

    public <T> T getConfig(String key, TypeReference<T> type) {
        String json = configs.get(key);
        try {
            return json == null ? null : mapper.readValue(json, type);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException("Cannot read config " + key, e);
        }
    }
}
