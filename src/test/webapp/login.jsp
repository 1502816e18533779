<%@ taglib prefix="rt" uri="http://cj.com/returntag" %>
<% if (request.getParameter("user") != null) session.setAttribute("user", request.getParameter("user")); %>
<rt:forwardBack default="/home.jsp" cond="${not empty param.user}"/>
<form>User: <input name="user"></form>
