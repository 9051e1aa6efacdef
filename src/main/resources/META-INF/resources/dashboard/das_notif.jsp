<%@ include file="/init.jsp" %>

<liferay-ui:error key="failed-delete-notifikasi" message="failed-delete-notifikasi" />
<liferay-ui:error key="failed-delete-mail" message="failed-delete-mail" />
<liferay-ui:error key="warn-there-is-failed" message="warn-there-is-failed" />

<ul class="amfscp-list">
	<c:forEach items="${listNt}" var="item">
		<li>
			<input form="<portlet:namespace />selectFm" type="checkbox" value="${item.notifId}" />
			<strong><c:out value="${typeEn ? item.titleEn : item.titleIn}" /></strong>
			<c:out value="${typeEn ? item.descriptionEn : item.descriptionIn}" />
		</li>
	</c:forEach>
</ul>

<%-- The delete actions belong to the notification portlet; the dashboard shows this list read only. --%>

<c:if test="${portletConfig.portletName eq 'web_amfscp_dasnotif_AmfscpDasNotifWebPortlet'}">
	<portlet:actionURL name="deleteNotifDas" var="deleteReadURL" />
	<portlet:actionURL name="deleteNotifSelect" var="deleteSelectedURL" />

	<form action="${deleteReadURL}" class="amfscp-inline" method="post">
		<aui:button type="submit" value="delete-read" />
	</form>

	<form action="${deleteSelectedURL}" class="amfscp-inline" id="<portlet:namespace />selectFm" method="post" onsubmit="<portlet:namespace />selected(this, 'notifId');">
		<aui:input name="notifId" type="hidden" value="" />
		<aui:button type="submit" value="delete-selected" />
	</form>

	<%@ include file="/dashboard/select.jspf" %>
</c:if>
