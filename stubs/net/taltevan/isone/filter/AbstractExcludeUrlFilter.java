/*
 * Stand-in for the platform's filter base, which no package serves. The init-params includeUrls
 * and excludeUrls each hold regular expressions, separated by commas or white space, that are
 * matched against the whole request URI. No includeUrls: every URI is included; no excludeUrls:
 * none is excluded.
 */
package net.taltevan.isone.filter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractExcludeUrlFilter implements Filter {

    String[] includeUrls = new String[0];
    String[] excludeUrls = new String[0];

    public void init(FilterConfig config) {
        includeUrls = StringUtils.split(StringUtils.defaultString(config.getInitParameter("includeUrls")), ", \t\r\n");
        excludeUrls = StringUtils.split(StringUtils.defaultString(config.getInitParameter("excludeUrls")), ", \t\r\n");
    }

    protected boolean doInclude(ServletRequest request, ServletResponse response, FilterChain chain) {
        return includeUrls.length == 0 || matches(request, includeUrls);
    }

    protected boolean doExclude(ServletRequest request, ServletResponse response, FilterChain chain) {
        return matches(request, excludeUrls);
    }

    boolean matches(ServletRequest request, String[] patterns) {
        String uri = ((HttpServletRequest) request).getRequestURI();
        for (String pattern : patterns) {
            if (uri.matches(pattern)) {
                return true;
            }
        }
        return false;
    }

    public void destroy() {
    }
}
