/*
 * Stand-in for the maker's JFBus topic creation options (org.jfrog.eventing.facade).
 */
package org.jfrog.eventing.facade;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class TopicCreationOptions {
    boolean skipIfExists;
    int partitions;
}
