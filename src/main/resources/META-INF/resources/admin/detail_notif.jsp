<%@ include file="/init.jsp" %>

<c:set var="model" value="${notif}" />

<%@ include file="/admin/detail_fields.jspf" %>
