/*
 * Checks the custom HTTP headers of a remote repository configuration against global settings read
 * from ConstantValues, throwing ConfigurationException on the first rule broken. The public entry
 * point applies the on/off switch and the count limit, then builds the block-list, whitelist and
 * prefix rules once. It passes them, with a shared set of names already seen, to the per-header
 * check, which validates the name first and the value last. Pattern and prefix matching both run
 * against the trimmed, lowercased name.
 */
package org.talleto.util;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;
import org.talleto.common.ConstantValues;
import org.talleto.config.ConfigurationException;
import org.talleto.repo.remote.CustomHttpHeader;

/**
 * Validation for remote repository custom HTTP headers (DTO/config layer).
 */
@UtilityClass
public final class CustomHttpHeaderValidator {

    /**
     * Validates the given list of custom HTTP headers for a remote repository DTO.
     * Methodical order: global enabled → null/empty → list size → patterns → per-header.
     * Whitelist: if a header name matches the whitelist, block-list and blocked-prefix checks are skipped (name checks still apply).
     * Null/empty list is accepted (no headers).
     *
     * @param headers list of custom HTTP headers (may be null or empty)
     * @throws ConfigurationException if validation fails (null entry, name/value rules, blocklist, duplicates, disabled with non-empty list)
     */
    public static void validate(List<CustomHttpHeader> headers) {
        // When the feature is switched off, a null or empty list still passes, so configurations
        // without headers keep validating.
        if (!ConstantValues.remoteRepoCustomHttpHeadersEnabled.getBoolean()) {
            if (headers != null && !headers.isEmpty()) {
                throw new ConfigurationException("Custom HTTP headers are disabled (" +
                        "artifactory.remoteRepo.customHttpHeaders.enabled" +
                        "=false) but the repository configuration contains custom HTTP headers");
            }
            return;
        }
        if (headers == null || headers.isEmpty()) {
            return;
        }
        // Count is checked before any entry is inspected: with a limit of 10, an 11-entry list
        // fails even if every entry is null.
        int maxCount = ConstantValues.remoteRepoCustomHttpHeadersMaxCount.getInt();
        if (headers.size() > maxCount) {
            throw new ConfigurationException("Custom HTTP headers count must not exceed " + maxCount +
                    ", got " + headers.size());
        }
        // Settings are re-read on every call, so a malformed pattern entry fails validation of any
        // non-empty list, even if no header name would reach it.
        List<Pattern> blocklistPatterns = getBlocklistPatterns();
        List<Pattern> whitelistPatterns = getWhitelistPatterns();
        List<String> blockedPrefixes = getBlockedPrefixes();
        // Shared across iterations so duplicates are caught case-insensitively, for example
        // X-Token after x-token.
        Set<String> seenNamesLower = new HashSet<>();
        for (CustomHttpHeader header : headers) {
            if (header == null) {
                throw new ConfigurationException("Custom HTTP headers must not contain null entries");
            }
            validateSingleCustomHeader(header, seenNamesLower, blocklistPatterns, whitelistPatterns, blockedPrefixes);
        }
    }

    /** Pre-compiled blocklist patterns from remoteRepoCustomHttpHeadersBlockList (trimmed, non-blank). */
    private static List<Pattern> getBlocklistPatterns() {
        // Null entries map to null and are then dropped by isNotBlank, which returns false for
        // null.
        return ConstantValues.remoteRepoCustomHttpHeadersBlockList.getList().stream()
                .map(s -> s == null ? null : s.trim())
                .filter(StringUtils::isNotBlank)
                .map(CustomHttpHeaderValidator::compileHeaderPattern)
                .filter(p -> p != null)
                .collect(Collectors.toList());
    }

    /** Pre-compiled whitelist patterns from remoteRepoCustomHttpHeadersWhitelist (trimmed, non-blank). */
    private static List<Pattern> getWhitelistPatterns() {
        return ConstantValues.remoteRepoCustomHttpHeadersWhitelist.getList().stream()
                .map(s -> s == null ? null : s.trim())
                .filter(StringUtils::isNotBlank)
                .map(CustomHttpHeaderValidator::compileHeaderPattern)
                .filter(p -> p != null)
                .collect(Collectors.toList());
    }

    /** Blocked name prefixes from remoteRepoCustomHttpHeadersBlockedPrefixes (trimmed, non-blank, lowercased for compare). */
    private static List<String> getBlockedPrefixes() {
        // Prefixes are lowercased with Locale.ROOT so that startsWith against the lowercased name
        // compares case-insensitively; for example X-Internal- blocks X-INTERNAL-Id.
        return ConstantValues.remoteRepoCustomHttpHeadersBlockedPrefixes.getList().stream()
                .map(s -> s == null ? null : s.trim())
                .filter(StringUtils::isNotBlank)
                .map(s -> s.toLowerCase(Locale.ROOT))
                .collect(Collectors.toList());
    }

    /**
     * Compiles a single list entry to a pattern: literal (no regex chars) → anchored quoted literal; else raw regex.
     */
    private static Pattern compileHeaderPattern(String entry) {
        if (entry == null || entry.isEmpty()) {
            return null;
        }
        String trimmed = entry.trim();
        try {
            // Entries with regex characters are used as written, but matchesAny calls matches(),
            // so they must cover the whole name: .*token matches x-token, while token.? does not.
            if (HttpUtils.hasRegexSpecialChars(trimmed)) {
                return Pattern.compile(trimmed, Pattern.CASE_INSENSITIVE);
            }
            // Plain entries become quoted literals anchored at both ends, so Cookie matches only a
            // name equal to it ignoring case, not Set-Cookie.
            return Pattern.compile("^" + Pattern.quote(trimmed) + "$", Pattern.CASE_INSENSITIVE);
        } catch (Exception e) {
            String message = "Invalid custom HTTP header blocklist/whitelist pattern: \"" +
                    trimmed + "\". " + e.getMessage();
            throw new ConfigurationException(message, e);
        }
    }

    private static void validateSingleCustomHeader(
            CustomHttpHeader header,
            Set<String> seenNamesLower,
            List<Pattern> blocklistPatterns,
            List<Pattern> whitelistPatterns,
            List<String> blockedPrefixes) {
        // The trimmed name is what all later checks, the duplicate set and the error messages use.
        String name = header.getName() == null ? null : header.getName().trim();
        if (StringUtils.isBlank(name)) {
            throw new ConfigurationException("Custom HTTP header name must not be empty");
        }
        if (name.indexOf('%') >= 0) {
            throw new ConfigurationException("Custom HTTP header name must not contain '%'");
        }
        // Length is tested after trimming, so surrounding whitespace does not count toward the
        // 256-character limit.
        if (name.length() > 256) {
            throw new ConfigurationException("Custom HTTP header name must not exceed 256 characters");
        }
        if (!HttpUtils.isValidRfc7230HeaderName(name)) {
            throw new ConfigurationException("Custom HTTP header name must match RFC 7230 token format: " + name);
        }
        String nameLower = name.toLowerCase(Locale.ROOT);
        if (seenNamesLower.contains(nameLower)) {
            throw new ConfigurationException("Duplicate custom HTTP header name: " + name);
        }
        // The name is recorded before the block checks, but any later failure aborts the whole
        // validation, so this order has no visible effect.
        seenNamesLower.add(nameLower);
        // Whitelist: if name matches whitelist, skip blocked-prefix and block-list checks
        if (!matchesAny(nameLower, whitelistPatterns)) {
            if (startsWithAny(nameLower, blockedPrefixes)) {
                throw new ConfigurationException("Custom HTTP header name is not allowed: " + name);
            }
            if (matchesAny(nameLower, blocklistPatterns)) {
                throw new ConfigurationException("Custom HTTP header name is not allowed: " + name);
            }
        }
        validateCustomHeaderValue(header, name);
    }

    /**
     * Returns false for null or empty pattern lists, so with no whitelist configured every name
     * goes through the block checks.
     */
    private static boolean matchesAny(String nameLower, List<Pattern> patterns) {
        if (patterns == null || patterns.isEmpty()) {
            return false;
        }
        for (Pattern p : patterns) {
            if (p != null && p.matcher(nameLower).matches()) {
                return true;
            }
        }
        return false;
    }

    private static boolean startsWithAny(String value, List<String> prefixes) {
        if (prefixes == null || prefixes.isEmpty()) {
            return false;
        }
        for (String prefix : prefixes) {
            if (prefix != null && value.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private static void validateCustomHeaderValue(CustomHttpHeader header, String name) {
        // The value is not trimmed: leading or trailing spaces count toward the 4096-character
        // limit and are kept as they are.
        String value = header.getValue();
        if (value == null) {
            throw new ConfigurationException("Custom HTTP header value must not be null for header: " + name);
        }
        if (value.indexOf('%') >= 0) {
            throw new ConfigurationException("Custom HTTP header value must not contain '%' for header: " + name);
        }
        if (value.length() > 4096) {
            throw new ConfigurationException("Custom HTTP header value must not exceed 4096 characters for header: " + name);
        }
        // A CR or an LF on its own is enough to reject the value, so a bare line feed is refused
        // as well.
        if (value.indexOf('\r') >= 0 || value.indexOf('\n') >= 0) {
            throw new ConfigurationException("Custom HTTP header value must not contain CRLF for header: " + name);
        }
        // Sensitive headers may hold an empty or whitespace-only value, but they still go through
        // the null, percent, length and line-break checks above.
        if (!header.isSensitive() && StringUtils.isBlank(value)) {
            throw new ConfigurationException("Custom HTTP header value must not be empty for header: " + name);
        }
    }
}
