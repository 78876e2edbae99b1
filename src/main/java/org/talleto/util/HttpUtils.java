package org.talleto.util;

import jakarta.servlet.http.HttpServletRequest;

import java.util.regex.Pattern;

import lombok.experimental.UtilityClass;

import org.apache.commons.lang3.StringUtils;

@UtilityClass
public class HttpUtils {

    private static final Pattern REGEX_SPECIAL_CHARS = Pattern.compile("[\\\\^$.|?*+()\\[\\]{}]");
    private static final Pattern RFC7230_TOKEN = Pattern.compile("[!#$%&'*+\\-.^_`|~0-9A-Za-z]+");

    /** The request body's length, -1 when it is not known. */
    public static Long getContentLength(HttpServletRequest request) {
        return request.getContentLengthLong();
    }

    /** The client's address: the first of X-Forwarded-For, else X-Real-IP, else the connection's. */
    public static String getRemoteClientAddress(HttpServletRequest request) {
        String forwardedFor = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwardedFor)) {
            return forwardedFor.split(",")[0].trim();
        }
        String realIp = request.getHeader("X-Real-IP");
        return StringUtils.isNotBlank(realIp) ? realIp.trim() : request.getRemoteAddr();
    }

    /** True if the text holds a character with a meaning in a regular expression. */
    public static boolean hasRegexSpecialChars(String text) {
        return REGEX_SPECIAL_CHARS.matcher(text).find();
    }

    /** True if the name is an RFC 7230 token: visible ASCII without separators. */
    public static boolean isValidRfc7230HeaderName(String name) {
        return RFC7230_TOKEN.matcher(name).matches();
    }
}
