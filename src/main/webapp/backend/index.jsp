<%@ page contentType="text/html;charset=UTF-8"
         import="net.taltevan.is1.appmarket.bean.Party,org.apache.commons.lang.StringEscapeUtils" %>
<% Party party = (Party) request.getAttribute("party"); %>
<html>
<head><title>Backend</title></head>
<body>
<h1>Backend of <%= StringEscapeUtils.escapeHtml(party.getName()) %></h1>
</body>
</html>
