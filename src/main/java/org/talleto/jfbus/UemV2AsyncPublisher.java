/*
 * Spring bean that forwards each request unchanged to the injected UemV2Publisher, through a
 * method carrying the org.talleto Async annotation.
 */
package org.talleto.jfbus;

import org.talleto.async.Async;
import org.springframework.stereotype.Component;

@Component
public class UemV2AsyncPublisher {
    private final UemV2Publisher uemV2Publisher;

    public UemV2AsyncPublisher(UemV2Publisher uemV2Publisher) {
        this.uemV2Publisher = uemV2Publisher;
    }

    @Async
    public void publish(UemV2PublishRequest request) {
        uemV2Publisher.publish(request);
    }
}
