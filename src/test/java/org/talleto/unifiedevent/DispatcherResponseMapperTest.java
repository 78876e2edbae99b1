/*
 * Checks how DispatcherResponseMapper folds a list of dispatcher responses into one. A null list
 * proceeds, and the first response that blocks decides the result with its own message. When all
 * responses proceed, their headers are merged and the status code comes from the one that set it.
 * Two builders make proceeding and blocking responses.
 */
package org.talleto.unifiedevent;

import org.junit.jupiter.api.Test;
import org.talleto.unifiedevent.mapper.DispatcherResponseMapper;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.ResponseContextData;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class DispatcherResponseMapperTest {

    static DispatcherResponse proceed(Map<String, String> headers, Integer status) {
        return DispatcherResponse.builder().shouldProceed(true)
                .data(ResponseContextData.builder().headers(headers).statusCode(status).build()).build();
    }

    static DispatcherResponse block(String message) {
        return DispatcherResponse.builder().shouldProceed(false).message(message).build();
    }

    @Test
    void noResponsesProceed() {
        assertTrue(DispatcherResponseMapper.toConsolidatedDispatcherResponse(null).shouldProceed());
    }

    @Test
    void firstBlockerDecidesWithItsMessage() {
        // Null entries are skipped, and a proceeding response ahead of the blockers does not
        // prevent blocking; the second blocker's message is ignored.
        DispatcherResponse response = DispatcherResponseMapper.toConsolidatedDispatcherResponse(
                Arrays.asList(null, proceed(Map.of("a", "1"), 200), block("first"), block("second")));
        assertFalse(response.shouldProceed());
        assertEquals("first", response.message());
    }

    @Test
    void approvalsCombineTheirHeadersAndData() {
        // A response with null headers or a null status adds nothing, so the merged map holds both
        // keys and 201 is kept.
        DispatcherResponse response = DispatcherResponseMapper.toConsolidatedDispatcherResponse(
                List.of(proceed(Map.of("a", "1"), null), proceed(Map.of("b", "2"), 201), proceed(null, null)));
        assertTrue(response.shouldProceed());
        assertEquals(Map.of("a", "1", "b", "2"), response.data().headers());
        assertEquals(201, response.data().statusCode());
    }
}
