<%@ include file="/init.jsp" %>

<liferay-ui:error key="failed-delete-notifikasi" message="failed-delete-notifikasi" />
<liferay-ui:error key="failed-delete-mail" message="failed-delete-mail" />
<liferay-ui:error key="warn-there-is-failed" message="warn-there-is-failed" />

<c:set var="mailPortlet" value="${portletConfig.portletName eq 'web_amfscp_dasmail_AmfscpDasMailWebPortlet'}" />

<ul class="amfscp-list">
	<c:forEach items="${listMb}" var="item">
		<portlet:renderURL var="openURL">
			<portlet:param name="mvcRenderCommandName" value="dashboardMailDetailrender" />
			<portlet:param name="id" value="${item.mailId}" />
		</portlet:renderURL>

		<li class="${item.flag eq 1 ? '' : 'amfscp-unread'}">
			<input form="<portlet:namespace />selectFm" type="checkbox" value="${item.mailId}" />
			<a href="${empty item.mailDetailUrl ? '#' : item.mailDetailUrl}"><c:out value="${typeEn ? item.titleEn : item.titleIn}" /></a>
			<c:out value="${item.sender}" /> ${item.createDate}
			<c:if test="${mailPortlet}"><a href="${openURL}"><liferay-ui:message key="open" /></a></c:if>
		</li>
	</c:forEach>
</ul>

<%-- The delete actions and the open command belong to the mail portlet; the dashboard shows this list read only. --%>

<c:if test="${mailPortlet}">
	<portlet:actionURL name="deleteMailDas" var="deleteReadURL" />
	<portlet:actionURL name="deleteMailSelect" var="deleteSelectedURL" />

	<form action="${deleteReadURL}" class="amfscp-inline" method="post">
		<aui:button type="submit" value="delete-read" />
	</form>

	<form action="${deleteSelectedURL}" class="amfscp-inline" id="<portlet:namespace />selectFm" method="post" onsubmit="<portlet:namespace />selected(this, 'mailId');">
		<aui:input name="mailId" type="hidden" value="" />
		<aui:button type="submit" value="delete-selected" />
	</form>

	<%@ include file="/dashboard/select.jspf" %>
</c:if>
