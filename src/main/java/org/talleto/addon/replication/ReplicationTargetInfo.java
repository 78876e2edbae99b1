/*
 * Declares a replication target type that has no fields or methods.
 */
package org.talleto.addon.replication;

public class ReplicationTargetInfo {
}
