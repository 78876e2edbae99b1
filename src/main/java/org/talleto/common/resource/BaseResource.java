/*
 * Anything belonging to a repository exposes that repository's key through one getter.
 */
package org.talleto.common.resource;

public interface BaseResource {

    String getRepoKey();
}
