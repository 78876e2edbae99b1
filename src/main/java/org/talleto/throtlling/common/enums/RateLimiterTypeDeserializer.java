/*
 * Turns a JSON string into a rate limiter type by trying constant names from two enums in turn.
 */
package org.talleto.throtlling.common.enums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

import org.talleto.throtlling.qrl.enums.QueryRateLimiterType;
import org.talleto.throtlling.rrl.enums.RequestRateLimiterType;

public class RateLimiterTypeDeserializer extends JsonDeserializer<IRateLimiterType> {
    @Override
    public IRateLimiterType deserialize(JsonParser p, DeserializationContext context) throws IOException {
        String typeName = p.getValueAsString();
        // RequestRateLimiterType is tried first, so a name in both enums resolves to the request
        // type; a name in neither becomes an IOException.
        try {
            return RequestRateLimiterType.valueOf(typeName);
        } catch (IllegalArgumentException e) {
            try {
                return QueryRateLimiterType.valueOf(typeName);
            } catch (IllegalArgumentException ex) {
                throw new IOException("Invalid rlType value: " + typeName);
            }
        }
    }
}
