/*
 * Tests for the party login service and the backend guard filter, run inside the Spring context
 * from applicationContext.xml. Parties are created through the server service and given a
 * password, then logged in against mock requests, and the session that login fills carries the
 * logged-in state to later requests. The guard filter is driven directly with a mock config,
 * request and chain, so a test can read both the redirect and whether the chain was entered. Login
 * logs are checked for order, browser text and remote address.
 */
package net.taltevan.is1.appmarket.security;

import static org.junit.Assert.*;

import java.util.List;

import net.taltevan.is1.appmarket.Is1AppMarketEngine;
import net.taltevan.is1.appmarket.bean.Party;
import net.taltevan.is1.appmarket.bean.PartyLoginLog;
import net.taltevan.is1.appmarket.security.filter.BackendGuardFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration("classpath:applicationContext.xml")
public class LoginTest {

    ILoginService logins;

    @Before
    public void setUp() {
        logins = Is1AppMarketEngine.loginService;
    }

    /**
     * Creates a party with only a name, then sets its password through the login service and
     * returns the new id; the party cannot log in until the password is set.
     */
    String createParty(String name, String password) throws Exception {
        Party party = new Party();
        party.setName(name);
        String partyId = Is1AppMarketEngine.serverService.createParty(party);
        logins.setPassword(partyId, password);
        return partyId;
    }

    /**
     * A fresh filter is built and initialised for each call, so the init-params in config apply to
     * only this request; the returned chain holds the request only when the filter passed it on.
     */
    MockFilterChain guard(MockFilterConfig config, MockHttpServletRequest request, MockHttpServletResponse response)
            throws Exception {
        BackendGuardFilter filter = new BackendGuardFilter();
        filter.init(config);
        MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        return chain;
    }

    @Test
    public void guardRedirectsUntilAPartyLogsIn() throws Exception {
        String partyId = createParty("guarded", "pw");
        MockHttpServletRequest request = new MockHttpServletRequest("GET", "/backend/index.jsp");
        MockHttpServletResponse response = new MockHttpServletResponse();
        MockFilterChain chain = guard(new MockFilterConfig(), request, response);
        // With nobody logged in and no include or exclude lists, this URI is guarded: the filter
        // redirects to the relative ../login.jsp and never calls the chain.
        assertEquals("../login.jsp", response.getRedirectedUrl());
        assertNull(chain.getRequest());

        assertTrue(logins.loginParty(partyId, "pw", request, new MockHttpServletResponse()));
        MockHttpServletRequest next = new MockHttpServletRequest("GET", "/backend/index.jsp");
        // Sharing the first request's session is what carries the login over to this request.
        next.setSession(request.getSession());
        chain = guard(new MockFilterConfig(), next, new MockHttpServletResponse());
        // When it lets a request through, the guard also puts the logged-in Party on the request
        // as the attribute party.
        assertEquals("guarded", ((Party) next.getAttribute("party")).getName());
        assertSame(next, chain.getRequest());
    }

    @Test
    public void guardPassesUrlsNotIncludedOrExcluded() throws Exception {
        MockFilterConfig config = new MockFilterConfig();
        // Both lists are regular expressions matched against the request URI; an excluded match
        // wins over an included one, as the logo path below matches both and still passes.
        config.addInitParameter("includeUrls", "/backend/.*");
        config.addInitParameter("excludeUrls", "/backend/public/.*");
        // /other/page.jsp lies outside includeUrls and /backend/public/logo.png inside
        // excludeUrls; both must reach the chain unchanged with no redirect.
        for (String uri : new String[] {"/other/page.jsp", "/backend/public/logo.png"}) {
            MockHttpServletRequest request = new MockHttpServletRequest("GET", uri);
            MockHttpServletResponse response = new MockHttpServletResponse();
            assertSame(uri, request, guard(config, request, response).getRequest());
            assertNull(uri, response.getRedirectedUrl());
        }
        MockHttpServletResponse response = new MockHttpServletResponse();
        // /backend/index.jsp matches only includeUrls, so with nobody logged in it is redirected.
        guard(config, new MockHttpServletRequest("GET", "/backend/index.jsp"), response);
        assertEquals("../login.jsp", response.getRedirectedUrl());
    }

    @Test
    public void partyLoginWritesLogsNewestFirst() throws Exception {
        String first = createParty("first", "one");
        String second = createParty("second", "two");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("User-Agent", "test-browser");
        // A wrong password returns false rather than throwing, and adds no log entry: first ends
        // with exactly two logs.
        assertFalse(logins.loginParty(first, "wrong", request, new MockHttpServletResponse()));
        Party noPassword = new Party();
        noPassword.setName("no password");
        String noPasswordId = Is1AppMarketEngine.serverService.createParty(noPassword);
        // A party that never had a password cannot log in either; after both failures the request
        // still has no logged-in party id.
        assertFalse(logins.loginParty(noPasswordId, "any", request, new MockHttpServletResponse()));
        assertNull(logins.getLoginPartyId(request));
        assertTrue(logins.loginParty(first, "one", request, new MockHttpServletResponse()));
        assertEquals(first, logins.getLoginPartyId(request));
        Thread.sleep(2);
        assertTrue(logins.loginParty(second, "two", new MockHttpServletRequest(), new MockHttpServletResponse()));
        Thread.sleep(2);
        assertTrue(logins.loginParty(first, "one", new MockHttpServletRequest(), new MockHttpServletResponse()));

        List<PartyLoginLog> firstLogs = logins.getPartyLoginLogsByParty(first, 0, -1);
        assertEquals(2, firstLogs.size());
        assertTrue(firstLogs.get(0).getDateTime() > firstLogs.get(1).getDateTime());
        assertEquals("test-browser", firstLogs.get(1).getBrowserInfo());
        assertEquals("127.0.0.1", firstLogs.get(1).getRemoteIp());

        // Across all parties, the first two entries are the last login (first) and the one before
        // it (second).
        List<PartyLoginLog> all = logins.getPartyLoginLogs(0, 2);
        assertEquals(first, all.get(0).getPartyId());
        assertEquals(second, all.get(1).getPartyId());
    }

    @Test
    public void backendUserSession() throws Exception {
        MockHttpServletRequest request = new MockHttpServletRequest();
        assertNull(logins.getBackendLoginUserId(request));
        logins.loginBackend(request, new MockHttpServletResponse(), "admin_7");
        assertEquals("admin_7", logins.getBackendLoginUserId(request));
        logins.logoutBackend(request);
        assertNull(logins.getBackendLoginUserId(request));
    }
}
