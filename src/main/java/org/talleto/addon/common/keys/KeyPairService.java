/*
 * Declares operations to create, update, delete, look up and verify repository key pairs,
 * addressed by model, descriptor or name. It also covers creating a default key pair and finding a
 * repository's primary key pair. Being a ReloadableBean, it takes part in bean reloading.
 */
package org.talleto.addon.common.keys;

import java.util.Collection;
import java.util.List;

import org.talleto.api.rest.keys.KeyPairModel;
import org.talleto.descriptor.repo.KeyPairDescriptor;
import org.talleto.spring.ReloadableBean;

/**
 * Service for repository keypair management
 */
public interface KeyPairService extends ReloadableBean {
    void createKeyPair(KeyPairModel keyPairModel);

    /**
     * Creates default key pair
     */
    KeyPairDescriptor createDefaultKeyPair();

    void updateKeyPair(KeyPairModel keyPairModel);

    void deleteKeyPair(String keyPairName);

    void deleteKeyPairs(Collection<String> keyPairNames);

    KeyPairDescriptor getKeyPairByName(String keyPairName);

    boolean hasPrivateKey(String signingKeyPairName);

    boolean verifyKeyPairModel(KeyPairModel keyPairModel);

    boolean verifyKeyPair(KeyPairDescriptor keyPair);

    boolean verifyKeyPair(KeyPairDescriptor keyPair, String passphrase);

    /**
     * Takes the key pair by name plus a passphrase, unlike the descriptor-based overloads above.
     */
    boolean verifyKeyPairByName(String keyPair, String passphrase);

    KeyPairDescriptor getPrimaryKeyPairDescriptorByRepoKey(String repoKey);

    List<KeyPairDescriptor> getKeyPairs(Collection<String> keyPairNames);

    KeyPairDescriptor getOrCreateDefaultKeyPair();
}
