<%@ taglib prefix="rt" uri="http://cj.com/returntag" %>
<rt:forwardBack/>
