/*
 * Stand-in for the maker's JFBus topic id (org.jfrog.eventing.facade): a namespace and a name.
 */
package org.jfrog.eventing.facade;

import lombok.Value;

@Value
public class TopicId {
    String namespace;
    String name;

    public String getFullyQualifiedName() {
        return namespace + "." + name;
    }
}
