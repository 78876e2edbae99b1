/*
 * Addon type for Helm OCI that declares no members beyond those of Addon.
 */
package org.talleto.addon.helmoci.oci;

import org.talleto.common.addon.Addon;

public interface HelmOCIAddon extends Addon {
}
