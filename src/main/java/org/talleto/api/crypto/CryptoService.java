package org.talleto.api.crypto;

import org.talleto.common.crypto.CryptoHelper;
import org.talleto.common.home.ArtifactoryHome;
import org.springframework.stereotype.Service;

/**
 * Decrypts stored configuration values with the home's master key.
 */
@Service
public class CryptoService {

    public String decryptStoredValue(String value) {
        return CryptoHelper.decryptIfNeeded(ArtifactoryHome.get(), value);
    }
}
