/*
 * Swaps a refresh token for an access token with one form-encoded refresh_token POST to the given
 * auth URL, using a new HTTP client for each call. A 2xx reply is parsed as JSON for access_token
 * and expires_in. A non-2xx status, an I/O or JSON parse error, or a reply without access_token
 * each give null, logged against the repo key, so callers treat null as no token.
 */
package org.talleto.addon.ansible;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.talleto.security.props.auth.model.OAuth2TokenModel;
import org.talleto.util.HttpClientConfigurator;
import org.springframework.stereotype.Component;

/**
 * Ansible Galaxy SSO: an OAuth2 refresh-token grant to the remote repository's auth URL.
 */
@Slf4j
@Component
public class AnsibleAddonImpl implements AnsibleAddon {

    private final ObjectMapper mapper = new ObjectMapper();

    @Override
    public OAuth2TokenModel fetchSsoToken(String authUrl, String refreshToken, String repoKey) {
        HttpPost post = new HttpPost(authUrl);
        post.setEntity(new UrlEncodedFormEntity(List.of(new BasicNameValuePair("grant_type", "refresh_token"),
                new BasicNameValuePair("refresh_token", refreshToken)), StandardCharsets.UTF_8));
        // The timeouts are 15 s on the socket and 1.5 s to connect. The try closes both the client
        // and the response.
        try (CloseableHttpClient client = new HttpClientConfigurator().socketTimeout(15000).connectionTimeout(1500)
                .build();
             CloseableHttpResponse response = client.execute(post)) {
            int status = response.getStatusLine().getStatusCode();
            String body = EntityUtils.toString(response.getEntity());
            // Integer division keeps only the status class: 204 / 100 = 2 passes, while 302 / 100
            // = 3 and 401 / 100 = 4 fail.
            if (status / 100 != 2) {
                log.warn("SSO token request for repo: {} answered {}", repoKey, status);
                return null;
            }
            JsonNode json = mapper.readTree(body);
            // path gives a missing node for an absent field, so asText(null) returns null rather
            // than throwing.
            String accessToken = json.path("access_token").asText(null);
            // A reply without expires_in gives asInt() = 0.
            return accessToken == null ? null : new OAuth2TokenModel(accessToken, json.path("expires_in").asInt());
        } catch (IOException e) {
            log.warn("SSO token request for repo: {} failed: {}", repoKey, e.getMessage());
            return null;
        }
    }
}
