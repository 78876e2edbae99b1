/*
 * Lists outbound kinds, each paired with a string name read through getName, with UNKNOWN as the
 * fallback entry.
 */
package org.talleto.unifiedevent.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SupportedOutbound {

    HTTP("httpOutbound"),
    CLIENT("clientOutbound"),
    UNKNOWN("unknown");

    private final String name;
}
