/*
 * Stand-in for the platform's session service: keeps session values in the container's HttpSession.
 */
package net.taltevan.isone.session;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class HttpSessionService implements ISessionService {

    public void addSessionValue(String key, String value, HttpServletRequest request, HttpServletResponse response) {
        request.getSession(true).setAttribute(key, value);
    }

    public String getSessionValue(String key, HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        return session == null ? null : (String) session.getAttribute(key);
    }

    public void removeSessionValue(String key, HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.removeAttribute(key);
        }
    }
}
