<%@ page contentType="text/html;charset=UTF-8"
         import="net.taltevan.is1.appmarket.Is1AppMarketEngine,org.apache.commons.lang.StringUtils" %>
<%
    request.setCharacterEncoding("UTF-8");
    String message = null;
    if ("POST".equals(request.getMethod())) {
        String name = request.getParameter("name");
        String partyId = StringUtils.isBlank(name) ? null : Is1AppMarketEngine.serverService.getPartyIdFromName(name);
        if (StringUtils.isBlank(partyId)) {
            message = "Unknown party name.";
        } else if (Is1AppMarketEngine.loginService.loginParty(partyId, request.getParameter("password"), request, response)) {
            response.sendRedirect("backend/index.jsp");
            return;
        } else {
            message = "Wrong password.";
        }
    }
%>
<html>
<head><title>Party login</title></head>
<body>
<h1>Party login</h1>
<% if (message != null) { %><p><%= message %></p><% } %>
<form method="post" action="login.jsp">
    <label>Name <input name="name"></label>
    <label>Password <input type="password" name="password"></label>
    <button type="submit">Log in</button>
</form>
</body>
</html>
