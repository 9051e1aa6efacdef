<%@ include file="/init.jsp" %>

<div class="alert alert-danger">
	<liferay-ui:message key="you-are-not-allowed-to-do-this" />
</div>

<portlet:renderURL var="backURL" />

<a href="${backURL}"><liferay-ui:message key="back" /></a>
