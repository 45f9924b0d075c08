/*
 * Stand-in for the platform's session service, which no package serves: only the members this
 * project calls. HttpSessionService keeps the values in the container's HttpSession.
 */
package net.taltevan.isone.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ISessionService {

    void addSessionValue(String key, String value, HttpServletRequest request, HttpServletResponse response);

    /** The value, or null when there is none. */
    String getSessionValue(String key, HttpServletRequest request);

    void removeSessionValue(String key, HttpServletRequest request);
}
