/*
 * Describes a remote registry by URL and name, plus a state that decides whether it counts as a
 * default. That state is hidden from JSON. Instead a computed "default" flag is serialized, and
 * its value depends on the current environment check.
 */
package org.talleto.repo.config;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

import org.talleto.util.AolUtils;

@Getter
@Setter
@AllArgsConstructor
public class RemoteRegistry {
    private String url;
    private String name;

    @JsonIgnore
    private DefaultState defaultState;

    /**
     * ALL counts as default in every environment and NONE in none. AOL counts only when
     * AolUtils.isAol() returns true, and ONPREM only when it returns false.
     */
    @JsonProperty("default")
    public boolean isDefault() {
        if (defaultState == DefaultState.ALL) {
            return true;
        } else if (AolUtils.isAol()) {
            return defaultState == DefaultState.AOL;
        } else {
            return defaultState == DefaultState.ONPREM;
        }
    }

    public enum DefaultState {
        NONE, AOL, ONPREM, ALL
    }

    public static RemoteRegistry ofDefault(String url, String name) {
        return new RemoteRegistry(url, name, DefaultState.ALL);
    }

    public static RemoteRegistry of(String url, String name) {
        return new RemoteRegistry(url, name, DefaultState.NONE);
    }
}
