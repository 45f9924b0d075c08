/*
 * Servlet filter that passes a request on only when a party is logged in. Requests for which
 * doInclude is false or doExclude is true go straight down the chain. Otherwise the session's
 * party id is read, and the matching Party is put in the request attribute "party" for later
 * handlers. With no party id the client is redirected to the login page. Any exception is written
 * to the response as "err:" plus its message, and the chain is not continued.
 */
package net.taltevan.is1.appmarket.security.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.taltevan.is1.appmarket.Is1AppMarketEngine;
import net.taltevan.is1.appmarket.bean.Party;
import net.taltevan.isone.filter.AbstractExcludeUrlFilter;

import org.apache.commons.lang.StringUtils;

public class BackendGuardFilter extends AbstractExcludeUrlFilter {


    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;
        if (!doInclude(request, response, chain)) {
            chain.doFilter(request, response);
            return;
        }
        if (doExclude(request, response, chain)) {
            chain.doFilter(request, response);
            return;
        }
        try {


            String partyId = Is1AppMarketEngine.loginService.getLoginPartyId(request);
            if (StringUtils.isBlank(partyId)) {
                // The redirect path is relative, so it points to login.jsp one level above the
                // current URL path.
                response.sendRedirect("../login.jsp");
                return;
            }
            Party party = Is1AppMarketEngine.serverService.getPartyById(partyId);
            request.setAttribute("party", party);
        } catch (Exception e) {
            response.getWriter().print("err:" + e.getMessage());
            e.printStackTrace();
            return;
        }
        chain.doFilter(req, res);
    }


}
