/*
 * Declares two kinds of login tied to an HTTP request: a backend user id given directly to
 * loginBackend, and a party login that takes a password and reports its outcome as a boolean. It
 * also covers setting and checking party passwords, and reading party login logs a page at a time
 * from an offset and a count.
 */
package net.taltevan.is1.appmarket.security;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.taltevan.is1.appmarket.bean.PartyLoginLog;

public interface ILoginService {

    void loginBackend(HttpServletRequest request, HttpServletResponse response, String userId);

    void logoutBackend(HttpServletRequest request);

    String getBackendLoginUserId(HttpServletRequest request) throws Exception;

    void setPassword(String partyId, String password) throws Exception;

    boolean verifyPassword(String partyId, String password) throws Exception;

    boolean loginParty(String partyId, String password, HttpServletRequest request, HttpServletResponse response) throws Exception;

    String getLoginPartyId(HttpServletRequest request) throws Exception;

    List<PartyLoginLog> getPartyLoginLogs(int from, int number) throws Exception;

    List<PartyLoginLog> getPartyLoginLogsByParty(String partyId, int from, int number) throws Exception;

}
