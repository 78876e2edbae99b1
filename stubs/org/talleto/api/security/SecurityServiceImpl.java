/*
 * Stand-in for the server's security service: the current user is the one in Spring Security's context.
 */
package org.talleto.api.security;

import org.talleto.security.AuthenticationHelper;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@Service
public class SecurityServiceImpl implements SecurityService {

    static final String ANONYMOUS = "anonymous";

    @Override
    public String currentUsername() {
        Authentication authentication = AuthenticationHelper.getAuthentication();
        return authentication != null ? authentication.getName() : ANONYMOUS;
    }
}
