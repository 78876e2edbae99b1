/*
 * Stand-in for the maker's JFBus message batch (org.jfrog.eventing.facade).
 */
package org.jfrog.eventing.facade;

import java.util.List;

import lombok.Value;

@Value
public class MessageBatch {
    TopicId topicId;
    List<Message> messages;
}
