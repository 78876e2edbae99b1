package org.talleto.activity;

import lombok.AllArgsConstructor;

import org.slf4j.MDC;

/**
 * What the current thread is doing, kept in the logging MDC under its {@code act.*} keys.
 */
@AllArgsConstructor
public enum CurrentActivity {
    GROUP("act.group"),
    PACKAGE("act.pkg");

    private final String mdcKey;

    public String get(String defaultValue) {
        String value = MDC.get(mdcKey);
        return value != null ? value : defaultValue;
    }
}
