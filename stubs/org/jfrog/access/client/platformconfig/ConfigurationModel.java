/*
 * Stand-in for the maker's platform-config model marker (org.jfrog.access.client.platformconfig).
 */
package org.jfrog.access.client.platformconfig;

public interface ConfigurationModel {
}
