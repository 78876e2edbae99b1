/*
 * Lists the supported OAuth provider kinds; valueOf needs the exact case, for example linkedIn.
 */
package org.talleto.addon.oauth;

public enum  OAuthProvidersTypeEnum {
    github,
    openId,
    wordpress,
    facebook,
    linkedIn,
    google,
    cloudfoundry
}
