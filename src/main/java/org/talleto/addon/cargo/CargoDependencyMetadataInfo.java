/*
 * Declares a Cargo dependency metadata type with no fields or methods.
 */
package org.talleto.addon.cargo;

public class CargoDependencyMetadataInfo {
}
