/*
 * Stand-in for the platform's utilities, which no package serves: only the member this project calls.
 */
package net.taltevan.isone.commons;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public class Util {

    /** The first address of X-Forwarded-For when a proxy set it, else the peer's address. */
    public static String getClientIP(HttpServletRequest request) {
        String forwarded = request.getHeader("X-Forwarded-For");
        if (StringUtils.isNotBlank(forwarded)) {
            return StringUtils.substringBefore(forwarded, ",").trim();
        }
        return request.getRemoteAddr();
    }
}
