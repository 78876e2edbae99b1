package org.talleto.util;

import jakarta.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.methods.HttpRequestBase;
import org.talleto.api.context.ArtifactoryContext;
import org.talleto.api.context.ContextHelper;
import org.talleto.api.crypto.CryptoService;
import org.talleto.common.ConstantValues;
import org.talleto.common.crypto.CryptoHelper;
import org.talleto.repo.remote.CustomHttpHeader;

/**
 * Shared helpers for custom HTTP headers on proxy HTTP requests and config copy.
 */
@UtilityClass
@Slf4j
public class CustomHttpHeaderUtils {

    /**
     * Returns a mutable list of {@link CustomHttpHeader} entries with {@code null} elements omitted.
     * Preserves order: valid elements retain their relative positions (does not reorder the list).
     */
    public static List<CustomHttpHeader> normalizedCopy(@Nullable List<CustomHttpHeader> headers) {
        if (headers == null || headers.isEmpty()) {
            return new ArrayList<>();
        }
        return headers.stream()
                .filter(Objects::nonNull)
                .map(h -> new CustomHttpHeader(h.getName(), h.getValue(), h.isSensitive()))
                .collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * <p>Applies each header to the request; duplicate names replace earlier values (standard Apache behavior).
     *
     * @param method     in-flight request to annotate (required)
     * @param repoKey    repository key used in log messages
     * @param customHttpHeaders headers to apply; must not be null
     */
    public static void addCustomHttpHeadersToRequest(
            HttpRequestBase method,
            String repoKey,
            List<CustomHttpHeader> customHttpHeaders) {
        if (!ConstantValues.remoteRepoCustomHttpHeadersEnabled.getBoolean()) {
            return;
        }
        Objects.requireNonNull(method, "method");
        Objects.requireNonNull(repoKey, "repoKey");
        Objects.requireNonNull(customHttpHeaders, "customHttpHeaders");

        for (CustomHttpHeader customHeader : customHttpHeaders) {
            addSingleCustomHttpHeaderToRequest(method, repoKey, customHeader);
        }
    }

    private static void addSingleCustomHttpHeaderToRequest(
            HttpRequestBase method, String repoKey, CustomHttpHeader customHeader) {
        if (customHeader == null) {
            log.debug("Skipping null custom HTTP header for repo {}", repoKey);
            return;
        }
        String headerName = customHeader.getName();
        if (headerName == null) {
            log.debug("Skipping custom HTTP header with null name for repo {}", repoKey);
            return;
        }
        String headerValue = resolveCustomHttpHeaderValue(repoKey, customHeader, headerName);
        if (headerValue == null) {
            return;
        }
        method.setHeader(headerName, headerValue);
    }

    /**
     * Returns the value to set on the wire, or {@code null} to skip this header (e.g. sensitive fail-closed).
     */
    private static String resolveCustomHttpHeaderValue(String repoKey, CustomHttpHeader customHeader, String headerName) {
        String headerValue = customHeader.getValue();
        if (headerValue == null) {
            log.debug("Skipping custom HTTP header '{}' with null value for repo {}", headerName, repoKey);
            return null;
        }
        if (customHeader.isSensitive()) {
            if (StringUtils.isBlank(headerValue)) {
                log.debug("Skipping sensitive custom HTTP header '{}' for repo {}: empty stored value (cleared)",
                        headerName, repoKey);
                return null;
            }
            headerValue = decryptSensitiveCustomHeaderValue(repoKey, headerName, headerValue);
            if (headerValue == null) {
                return null;
            }
            if (StringUtils.isBlank(headerValue)) {
                log.debug("Skipping sensitive custom HTTP header '{}' for repo {}: blank value after decrypt",
                        headerName, repoKey);
                return null;
            }
        }
        return headerValue;
    }

    private static String decryptSensitiveCustomHeaderValue(String repoKey, String headerName, String headerValue) {
        ArtifactoryContext ctx = ContextHelper.get();
        if (ctx == null) {
            log.debug("Omitting sensitive custom HTTP header '{}' for repo {}: no application context for decrypt",
                    headerName, repoKey);
            return null;
        }
        try {
            String decrypted = ctx.beanForType(CryptoService.class).decryptStoredValue(headerValue);
            if (StringUtils.isNotBlank(decrypted) && stillEncrypted(decrypted)) {
                log.debug("Omitting sensitive custom HTTP header '{}' for repo {}: value still appears encrypted after decrypt",
                        headerName, repoKey);
                return null;
            }
            return decrypted;
        } catch (RuntimeException e) {
            log.debug("Omitting sensitive custom HTTP header '{}' for repo {} after CryptoService decrypt failure: {}",
                    headerName, repoKey, e.getMessage(), e);
            return null;
        }
    }

    /**
     * True if the value still looks encrypted, so the header is omitted rather than sending ciphertext.
     */
    private static boolean stillEncrypted(String value) {
        return CryptoHelper.isArtifactoryKeyEncrypted(value) || CryptoHelper.isMasterKeyEncrypted(value);
    }
}
