/*
 * Read-only view of a repository's name, package type and type.
 */
package org.talleto.addon.xray;

public interface XrayRepo {
    String getName();
    String getPkgType();
    String getType();
}
