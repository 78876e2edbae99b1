/*
 * Stand-in for the maker's service id (org.jfrog.access.common): a service type and an instance id.
 */
package org.jfrog.access.common;

public record ServiceId(String serviceType, String instanceId) {

    public String getFormattedName() {
        return serviceType + "@" + instanceId;
    }
}
