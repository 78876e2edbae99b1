/*
 * Names four system load levels matching ConnectorLoadState by name, each paired with a
 * description and an SLF4J logging level that rises from INFO to WARN to ERROR as load worsens.
 */
package org.talleto.system.load.event;

import java.util.Arrays;

import lombok.Getter;

import org.slf4j.event.Level;

@Getter
public enum SystemLoadState {
    HEALTHY("System is healthy - Active threads are below 80% of the maximum", Level.INFO),
    LOADED("System is loaded - Active threads are above 80% of the maximum", Level.INFO),
    OVERLOADED("System is overloaded - Active threads have reached the maximum, Tomcat connections are below the maximum", Level.WARN),
    OUTAGE("System is in outage - Active threads have reached the maximum, Tomcat connections have reached the maximum", Level.ERROR);

    private final String description;
    private final Level level;

    SystemLoadState(String description, Level level) {
        this.description = description;
        this.level = level;
    }

    /**
     * Matches by constant name, so it relies on both enums keeping identical names; for example
     * LOADED maps to LOADED. A null argument throws NullPointerException from name() inside the
     * filter.
     */
    public static SystemLoadState fromConnectorLoadState(ConnectorLoadState connectorLoadState) {
        return Arrays.stream(SystemLoadState.values())
                .filter(state -> state.name().equals(connectorLoadState.name()))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown ConnectorLoadState: " + connectorLoadState));
    }
}
