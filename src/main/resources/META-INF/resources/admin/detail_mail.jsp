<%@ include file="/init.jsp" %>

<c:set var="model" value="${mail}" />

<%@ include file="/admin/detail_fields.jspf" %>

<dl>
	<dt><liferay-ui:message key="sender" /></dt>
	<dd><c:out value="${mail.sender}" /></dd>
</dl>
