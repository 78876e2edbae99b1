/*
 * Addon type for OAuth sign-on with a fixed realm name, active by default.
 */
package org.talleto.addon.oauth;

import org.talleto.common.addon.Addon;

public interface OAuthSsoAddon extends Addon {
    String REALM = "oauth";

    default boolean isActive(){
        return true;
    }
}
