/*
 * Declares a gems info type that holds no fields or methods.
 */
package org.talleto.addon.gems;

public class ArtifactGemsInfo {
}
