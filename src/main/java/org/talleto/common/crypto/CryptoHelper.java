package org.talleto.common.crypto;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import lombok.experimental.UtilityClass;

import org.talleto.common.home.ArtifactoryHome;

/**
 * Stored secrets: a value encrypted with the home's master key ({@code etc/security/master.key}, hex) is
 * {@value #MASTER_KEY_PREFIX} followed by the Base64 of a 12-byte IV and the AES-GCM cipher text. Values encrypted
 * with a user's Artifactory key ({@value #ARTIFACTORY_KEY_PREFIX}) can't be decrypted here.
 */
@UtilityClass
public class CryptoHelper {

    public static final String MASTER_KEY_PREFIX = "{AES256}";
    public static final String ARTIFACTORY_KEY_PREFIX = "{DESede}";
    private static final int IV_LENGTH = 12;

    public static boolean isMasterKeyEncrypted(String value) {
        return value != null && value.startsWith(MASTER_KEY_PREFIX);
    }

    public static boolean isArtifactoryKeyEncrypted(String value) {
        return value != null && value.startsWith(ARTIFACTORY_KEY_PREFIX);
    }

    /** Decrypts a value encrypted with the home's master key; any other value is returned as it is. */
    public static String decryptIfNeeded(ArtifactoryHome home, String value) {
        if (!isMasterKeyEncrypted(value)) {
            return value;
        }
        byte[] data = Base64.getDecoder().decode(value.substring(MASTER_KEY_PREFIX.length()));
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, masterKey(home), new GCMParameterSpec(128, data, 0, IV_LENGTH));
            return new String(cipher.doFinal(Arrays.copyOfRange(data, IV_LENGTH, data.length)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Could not decrypt the value with the master key", e);
        }
    }

    private static SecretKeySpec masterKey(ArtifactoryHome home) {
        Path keyFile = home.getEtcDir().toPath().resolve("security/master.key");
        try {
            return new SecretKeySpec(HexFormat.of().parseHex(Files.readString(keyFile).trim()), "AES");
        } catch (IOException e) {
            throw new UncheckedIOException("No master key at " + keyFile, e);
        }
    }
}
