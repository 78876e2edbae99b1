/*
 * Stand-in for the maker's Access token client (org.jfrog.access.client.token): issues random token values.
 */
package org.jfrog.access.client.token;

import java.security.SecureRandom;
import java.util.HexFormat;

public class TokenClient {

    private final SecureRandom random = new SecureRandom();

    public TokenResponse create(TokenRequest request) {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return new TokenResponse(HexFormat.of().formatHex(bytes));
    }
}
