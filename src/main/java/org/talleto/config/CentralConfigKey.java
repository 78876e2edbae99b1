package org.talleto.config;

/**
 * Parts of the central configuration that a reloadable bean listens on.
 */
public enum CentralConfigKey {
    none
}
