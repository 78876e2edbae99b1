/*
 * Builds a client-certificate key store provider from the webstart addon's existing key store and
 * password. It returns null instead of throwing when there is no key store or the provider cannot
 * be built. The no-argument overload finds the addon through the application context and delegates
 * to the one-argument form.
 */
package org.talleto.util;

import jakarta.annotation.Nullable;

import java.security.KeyStore;

import lombok.extern.slf4j.Slf4j;

import org.talleto.addon.AddonsManager;
import org.talleto.addon.webstart.ArtifactWebstartAddon;
import org.talleto.addon.webstart.KeyStoreNotFoundException;
import org.talleto.api.context.ContextHelper;
import org.jfrog.client.util.KeyStoreProvider;
import org.jfrog.client.util.KeyStoreProviderException;
import org.jfrog.client.util.KeyStoreProviderFactory;

@Slf4j
public final class ClientCertificateUtils {

    private ClientCertificateUtils() {

    }

    @Nullable
    public static KeyStoreProvider getKeyStoreProvider() {
        AddonsManager addonsManager = ContextHelper.get().beanForType(AddonsManager.class);
        ArtifactWebstartAddon webstartAddon = addonsManager.addonByType(ArtifactWebstartAddon.class);
        return getKeyStoreProvider(webstartAddon);
    }

    @Nullable
    public static KeyStoreProvider getKeyStoreProvider(ArtifactWebstartAddon webstartAddon) {
        KeyStore existingKeyStore;
        try {
            existingKeyStore = webstartAddon.getExistingKeyStore();
        } catch (KeyStoreNotFoundException e) {
            return null;
        }
        // A missing key store can show up either as KeyStoreNotFoundException or as a null return,
        // and both end in null.
        if (existingKeyStore == null) {
            return null;
        }
        String keystorePass = webstartAddon.getKeystorePassword();
        try {
            return KeyStoreProviderFactory.getProvider(existingKeyStore, keystorePass);
        } catch (KeyStoreProviderException e) {
            // The warning carries only the message text; the full stack trace appears only at
            // debug level.
            log.warn("Cannot set client certificate on repo. {}", e.getMessage());
            log.debug("Cannot set client certificate on repo.", e);
            return null;
        }
    }
}
