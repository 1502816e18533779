<% if (session.getAttribute("user") == null) { %><jsp:forward page="/login.jsp"/><% } %>
Secret for ${user}
