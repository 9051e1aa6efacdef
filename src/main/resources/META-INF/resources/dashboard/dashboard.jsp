<%@ include file="/init.jsp" %>

<portlet:renderURL var="notifURL">
	<portlet:param name="mvcRenderCommandName" value="dashboardNotifrender" />
</portlet:renderURL>

<portlet:renderURL var="mailURL">
	<portlet:param name="mvcRenderCommandName" value="dashboardMailrender" />
</portlet:renderURL>

<div class="amfscp-dashboard">
	<h4><a href="${allNotifUrl}"><liferay-ui:message key="notifikasi" /></a> <span class="badge">${sisaNotif} / ${allNotif}</span></h4>

	<ul>
		<c:forEach items="${listNt}" var="item">
			<li><c:out value="${typeEn ? item.titleEn : item.titleIn}" /></li>
		</c:forEach>
	</ul>

	<a href="${notifURL}"><liferay-ui:message key="show-all-here" /></a>

	<h4><a href="${allMailboxUrl}"><liferay-ui:message key="mailbox" /></a> <span class="badge">${sisaMail} / ${allMail}</span></h4>

	<ul>
		<c:forEach items="${listMb}" var="item">
			<li><a href="${item.mailDetailUrl}"><c:out value="${typeEn ? item.titleEn : item.titleIn}" /></a></li>
		</c:forEach>
	</ul>

	<a href="${unreadMailboxUrl}"><liferay-ui:message key="unread-mail" /></a>
	<a href="${mailURL}"><liferay-ui:message key="show-all-here" /></a>
</div>
