/*
 * Declares a Composer metadata type that has no fields or methods.
 */
package org.talleto.addon.composer;

public class ComposerMetadataInfo {
}
