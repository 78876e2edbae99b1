package org.talleto.security.props.auth.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An OAuth2 token answer: the access token and its lifetime in seconds (0 means the default).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class OAuth2TokenModel {
    private String accessToken;
    private int expiresIn;
}
