/*
 * Stand-in for the maker's multi-tenancy context (org.jfrog.access.multitenant).
 */
package org.jfrog.access.multitenant;

public interface TenantContextProvider {

    boolean isEnabled();

    String getTenantId();
}
