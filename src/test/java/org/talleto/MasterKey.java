/*
 * Generates a random 256-bit AES key, writes it as hex to etc/security/master.key under the given
 * home, and encrypts values in the form CryptoHelper.decryptIfNeeded reads back: the master-key
 * prefix, then Base64 of the 12-byte IV followed by the GCM cipher text.
 */
package org.talleto;

import org.talleto.common.crypto.CryptoHelper;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HexFormat;

/**
 * Writes a master key into a home and encrypts values with it, as the server does when it stores a secret.
 */
public final class MasterKey {

    private final byte[] key = new byte[32];

    public MasterKey(Path home) throws Exception {
        new SecureRandom().nextBytes(key);
        Files.createDirectories(home.resolve("etc/security"));
        Files.writeString(home.resolve("etc/security/master.key"), HexFormat.of().formatHex(key));
    }

    public String encrypt(String value) throws Exception {
        // A fresh random IV on each call, so encrypting one value twice gives two different
        // strings under the same key.
        byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, iv));
        // doFinal appends the 128-bit tag to the cipher text; the decrypt side passes everything
        // after the IV back as one block.
        byte[] encrypted = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return CryptoHelper.MASTER_KEY_PREFIX
                + Base64.getEncoder().encodeToString(ByteBuffer.allocate(12 + encrypted.length).put(iv).put(encrypted).array());
    }
}
