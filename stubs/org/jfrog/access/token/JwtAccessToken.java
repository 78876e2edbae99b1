/*
 * Stand-in for the maker's parsed access token (org.jfrog.access.token): its value and subject.
 */
package org.jfrog.access.token;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class JwtAccessToken {
    private final String tokenValue;
    private final String subject;
}
