/*
 * Lists consumer kinds, each paired with a string name.
 */
package org.talleto.unifiedevent.constants;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public enum SupportedConsumers {

    /**
     * This name starts with a capital letter, unlike the others, so string matches must use that
     * case.
     */
    WORKER("Worker"),
    WORKER_CLIENT("workerClient"),
    XRAY("xray"),
    UNKNOWN("unknown");

    private final String name;
}
