/*
 * Stand-in for the maker's JFBus message (org.jfrog.eventing.facade): a key, headers and a payload.
 */
package org.jfrog.eventing.facade;

import lombok.Builder;
import lombok.Value;

import java.util.Map;

@Value
@Builder
public class Message {
    String key;
    Map<String, String> headers;
    byte[] payload;
}
