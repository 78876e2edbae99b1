package org.talleto.unifiedevent.mapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.experimental.UtilityClass;

import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.ResponseContextData;

@UtilityClass
public class DispatcherResponseMapper {

    /**
     * Consolidates dispatcher responses from multiple consumers into a single response.
     *
     * <p>This utility method aggregates responses from all consumers for a single event. It implements the following logic:</p>
     *
     * <ul>
     *   <li><strong>Null Handling:</strong> Returns {@code shouldProceed=true} when the input list is {@code null}</li>
     *   <li><strong>Short-Circuit on Block:</strong> Immediately returns {@code shouldProceed=false} if any response has {@code shouldProceed=false}</li>
     *   <li><strong>Message Preservation:</strong> Preserves the blocking message from the first consumer that blocks</li>
     *   <li><strong>Field Accumulation:</strong> When all consumers approve (shouldProceed=true),
     *       accumulates response data fields (headers, statusCode, message, size, modifiedRepoPath) from all responses.
     *       The headers map will contain headers from all consumers combined.</li>
     * </ul>
     *
     * @param responses the list of dispatcher responses from various consumers (can be {@code null})
     * @return a consolidated dispatcher response representing the overall outcome
     */
    public DispatcherResponse toConsolidatedDispatcherResponse(List<DispatcherResponse> responses) {
        if (responses == null) {
            return DispatcherResponse.builder().shouldProceed(true).build();
        }
        Map<String, String> combinedHeaders = new HashMap<>();
        ResponseContextData.ResponseContextDataBuilder combinedData = ResponseContextData.builder();
        for (DispatcherResponse response : responses) {
            if (response == null) {
                continue;
            }
            if (!response.shouldProceed()) {
                return DispatcherResponse.builder().shouldProceed(false).message(response.message()).build();
            }
            combineResponseData(response, combinedHeaders, combinedData);
        }
        return DispatcherResponse.builder()
                .shouldProceed(true)
                .data(combinedData.headers(combinedHeaders).build())
                .build();
    }

    void combineResponseData(DispatcherResponse response,
                             Map<String, String> combinedHeaders,
                             ResponseContextData.ResponseContextDataBuilder dataBuilder) {
        if (response.data() == null) {
            return;
        }
        if (response.data().headers() != null) {
            combinedHeaders.putAll(response.data().headers());
        }
        if (response.data().statusCode() != null) {
            dataBuilder.statusCode(response.data().statusCode());
        }
        if (response.data().message() != null) {
            dataBuilder.message(response.data().message());
        }
        if (response.data().size() != null) {
            dataBuilder.size(response.data().size());
        }
        if (response.data().modifiedRepoPath() != null) {
            dataBuilder.modifiedRepoPath(response.data().modifiedRepoPath());
        }
    }
}
