/*
 * Stand-in for the maker's JFBus broker client (org.jfrog.eventing.facade): an in-memory broker. Topics are
 * created once; messages produced directly or through the outbox are kept per topic in
 * order; consume hands each subscription the messages it has not yet seen, in batches. InMemoryJfbusConfiguration
 * makes it the context's broker when the JFBus working mode is on; without a broker the JFBus service skips.
 */
package org.jfrog.eventing.facade;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

public class EventingFacade {

    private final Map<TopicId, List<Message>> messages = new ConcurrentHashMap<>();
    private final Map<String, Integer> offsets = new ConcurrentHashMap<>();

    public void createTopic(TopicId topicId, TopicCreationOptions options) {
        if (messages.putIfAbsent(topicId, new ArrayList<>()) != null && !options.isSkipIfExists()) {
            throw new IllegalStateException("Topic already exists: " + topicId.getFullyQualifiedName());
        }
    }

    public void produce(List<Message> batch, TopicId topicId) {
        List<Message> topic = messages.get(topicId);
        if (topic == null) {
            throw new IllegalStateException("No such topic: " + topicId.getFullyQualifiedName());
        }
        synchronized (topic) {
            topic.addAll(batch);
        }
    }

    public void produceViaOutbox(List<Message> batch, TopicId topicId) {
        produce(batch, topicId);
    }

    public void consume(TopicId topicId, String subscriptionKey, ConsumeOptions options,
            Consumer<MessageBatch> batchHandler) {
        List<Message> topic = messages.getOrDefault(topicId, List.of());
        String offsetKey = topicId.getFullyQualifiedName() + "/" + subscriptionKey;
        while (true) {
            List<Message> batch;
            synchronized (topic) {
                int from = offsets.getOrDefault(offsetKey, 0);
                batch = List.copyOf(topic.subList(from, Math.min(topic.size(), from + options.getMaxBatchSize())));
            }
            if (batch.isEmpty()) {
                return;
            }
            batchHandler.accept(new MessageBatch(topicId, batch));
            offsets.merge(offsetKey, batch.size(), Integer::sum);
        }
    }
}
