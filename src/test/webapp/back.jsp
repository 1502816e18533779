<%@ page session="false" %><%@ taglib prefix="rt" uri="http://cj.com/returntag" %>
<rt:redirectBack default="home.jsp" cond="${empty param.stay}"/>
Stayed
