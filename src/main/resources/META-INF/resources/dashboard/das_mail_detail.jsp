<%@ include file="/init.jsp" %>

<div class="amfscp-mail">
	<h3><c:out value="${title}" /></h3>

	<p><c:out value="${description}" /></p>

	<c:if test="${status}">
		<a href="${fileUrl}"><liferay-ui:message key="attachment" /></a>
	</c:if>
</div>
