/*
 * Stand-in for the maker's JFBus message (org.jfrog.eventing.facade): a key, headers and a payload.
 */
package org.jfrog.eventing.facade;

import java.util.Map;

import lombok.Builder;
import lombok.Value;

@Value
@Builder
public class Message {
    String key;
    Map<String, String> headers;
    byte[] payload;
}
