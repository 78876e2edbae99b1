package org.talleto.unifiedevent.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.talleto.security.access.AccessService;
import org.jfrog.access.client.AccessClient;
import org.jfrog.access.client.AccessClientException;
import org.jfrog.access.client.token.TokenRequest;
import org.springframework.stereotype.Component;

/**
 * This class checks tokens and generates them:
 * tokens are generated using the Access client, with the service ID as issuer and subject.
 */
@Component
@Slf4j
@AllArgsConstructor
public class TokenHandler {
    private static final Long TOKEN_ACCESS_EXPIRATION_SEC = 60L;
    private final Map<Consumer, String> consumerTokenCache = new ConcurrentHashMap<>();
    protected AccessService accessService;

    public String getToken(Consumer consumer) {
        String token = consumerTokenCache.get(consumer);

        // If token is not present in the cache or is expired, generate a new one
        if (token == null || isExpired(token)) {
            token = generateToken(consumer); // Method to generate a new token
            consumerTokenCache.put(consumer, token);
        }

        return token;
    }

    public String generateToken(Consumer consumer) {
        AccessClient accessClient = accessService.getAccessClient();
        if (accessClient == null) {
            throw new AccessClientException("Access Client is null, may not be initiated");
        }

        String serviceId = accessService.getArtifactoryServiceId().getFormattedName();
        log.debug("Generating token for service: {}, consumer: {}", serviceId, consumer.name());

        TokenRequest tokenRequest = TokenRequest.builder()
            .audience("jfrt@*")
            .scopes("applied-permissions/admin")
            .issuer(serviceId)
            .subject(serviceId)
            .expiresIn(TOKEN_ACCESS_EXPIRATION_SEC)
            .build();
        return accessClient.token().create(tokenRequest).getTokenValue();
    }

    boolean isExpired(String token) {
        log.trace("Checking token expiration");

        // TODO check token expiration
        return true;
    }
}
