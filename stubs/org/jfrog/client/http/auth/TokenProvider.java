/*
 * Stand-in for the maker's HTTP client token provider (org.jfrog.client.http.auth): gives the token to answer
 * an authentication challenge with.
 */
package org.jfrog.client.http.auth;

import java.util.Map;

public interface TokenProvider {

    String getToken(Map<String, String> challengeParams, String method, String uri, String repoKey);
}
