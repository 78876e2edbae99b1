/*
 * Contract for publishing requests and for creating an entity type's topic with a given partition
 * count.
 */
package org.talleto.jfbus;

public interface UemV2Publisher {
    void publish(UemV2PublishRequest request);

    void createTopic(String entityType, int partitionCount);
}
