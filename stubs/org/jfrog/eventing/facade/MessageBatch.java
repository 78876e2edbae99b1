/*
 * Stand-in for the maker's JFBus message batch (org.jfrog.eventing.facade).
 */
package org.jfrog.eventing.facade;

import lombok.Value;

import java.util.List;

@Value
public class MessageBatch {
    TopicId topicId;
    List<Message> messages;
}
