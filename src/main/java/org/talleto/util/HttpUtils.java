package org.talleto.util;

import jakarta.servlet.http.HttpServletRequest;
import org.apache.commons.lang3.StringUtils;

public final class HttpUtils {

    private HttpUtils() {
    }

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
}
