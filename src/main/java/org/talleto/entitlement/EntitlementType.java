/*
 * Exactly two entitlement kinds, JFRT and EDGE, with no data attached to either.
 */
package org.talleto.entitlement;

public enum EntitlementType {
    JFRT,
    EDGE
}
