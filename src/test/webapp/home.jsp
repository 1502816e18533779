<%@ page session="false" %>Home
