/*
 * Delivers an event to a consumer over HTTP. dispatchEvent serializes the envelope to JSON and
 * posts it to the consumer's endpoint, and executeRequest turns the reply into a
 * DispatcherResponse. Each request builds and closes its own client from createHttpClient, so no
 * connection state is shared between calls. Any outcome other than status 200 surfaces as an
 * UnifiedEventException, and a successful call always asks the caller to proceed.
 */
package org.talleto.unifiedevent.dispatchers.outbound;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;
import org.talleto.exception.UnifiedEventException;
import org.talleto.security.access.AccessService;
import org.talleto.unifiedevent.model.DispatcherResponse;
import org.talleto.unifiedevent.model.EventEnvelope;
import org.talleto.unifiedevent.registry.Consumer;
import org.talleto.unifiedevent.registry.TokenHandler;
import org.talleto.unifiedevent.serializer.SerializationService;
import org.talleto.util.HttpClientConfigurator;
import org.springframework.stereotype.Component;

@Slf4j
@Component
@RequiredArgsConstructor
public class HttpOutbound implements OutboundDispatcher {

    protected final AccessService accessService;
    protected final TokenHandler tokenHandler;
    protected final SerializationService serializationService;

    @Override
    public <T> DispatcherResponse dispatchEvent(Consumer consumer, EventEnvelope<T> payload) {
        String payloadString = serializationService.toJsonString(payload);
        HttpPost httpPost = new HttpPost(consumer.endpoint());
        httpPost.setHeader("Content-Type", "application/json");
        httpPost.setEntity(new StringEntity(payloadString, ContentType.APPLICATION_JSON));
        log.debug("Sending request to '{}'", consumer.endpoint());
        return executeRequest(httpPost);
    }

    public DispatcherResponse executeRequest(HttpPost httpPost) {
        // Try-with-resources closes both the client and the response after the body is read,
        // whether the call succeeds or throws.
        try(CloseableHttpClient httpClient = createHttpClient();
            CloseableHttpResponse response = httpClient.execute(httpPost)) {
            StatusLine statusLine = response.getStatusLine();
            // The body is read before the status check, so it is consumed even on failure, but it
            // is only logged when the status is 200.
            String responseMessage = EntityUtils.toString(response.getEntity());
            if (statusLine.getStatusCode() != 200) {
                throw new UnifiedEventException("Consumer responded with status code other than 200");
            }
            log.debug("Message from the Consumer: {}", responseMessage);
            return DispatcherResponse.builder().shouldProceed(true).build();
        } catch(Exception e) {
            throw new UnifiedEventException("Failed to call consumer: " + e.getMessage());
        }
    }

    CloseableHttpClient createHttpClient() {
        // Socket timeout 15000 and connection timeout 1500, with retries turned off, so a failing
        // consumer is tried once per dispatch.
        return new HttpClientConfigurator()
                .socketTimeout(15000)
                .connectionTimeout(1500)
                .noRetry()
                .build();
    }
}
