/*
 * Stand-in for the maker's JFBus consume options (org.jfrog.eventing.facade): the largest batch handed over.
 */
package org.jfrog.eventing.facade;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class ConsumeOptions {
    @Builder.Default
    int maxBatchSize = 100;
}
