package org.talleto.common.addon;

/**
 * Marker of an addon: an extension point that {@link org.talleto.addon.AddonsManager} hands out by type.
 */
public interface Addon {
}
