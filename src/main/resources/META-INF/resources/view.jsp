<%@ include file="/init.jsp" %>

<liferay-ui:success key="success-save-notifikasi" message="success-save-notifikasi" />
<liferay-ui:success key="success-delete-notifikasi" message="success-delete-notifikasi" />
<liferay-ui:error key="failed-save-notifikasi" message="failed-save-notifikasi" />
<liferay-ui:error key="failed-delete-notifikasi" message="failed-delete-notifikasi" />

<portlet:renderURL var="notifTabURL">
	<portlet:param name="tabNotif" value="true" />
	<portlet:param name="tabMailbox" value="false" />
</portlet:renderURL>

<portlet:renderURL var="mailTabURL">
	<portlet:param name="tabNotif" value="false" />
	<portlet:param name="tabMailbox" value="true" />
</portlet:renderURL>

<ul class="nav nav-tabs">
	<li class="nav-item"><a class="nav-link ${tabMailbox ? '' : 'active'}" href="${notifTabURL}"><liferay-ui:message key="notifikasi" /></a></li>
	<li class="nav-item"><a class="nav-link ${tabMailbox ? 'active' : ''}" href="${mailTabURL}"><liferay-ui:message key="mailbox" /></a></li>
</ul>

<c:set var="renderCommand" value="${tabMailbox ? 'createMailRender' : 'createNotifRender'}" />

<portlet:renderURL var="addURL">
	<portlet:param name="mvcRenderCommandName" value="${renderCommand}" />
	<portlet:param name="authToken" value="${authToken}" />
	<portlet:param name="xssPass" value="true" />
</portlet:renderURL>

<a class="btn btn-primary" href="${addURL}"><liferay-ui:message key="${tabMailbox ? 'new-mail' : 'new-notifikasi'}" /></a>

<table class="table amfscp-table">
	<tr>
		<th><liferay-ui:message key="recipient" /></th>
		<th><liferay-ui:message key="title" /></th>
		<th><liferay-ui:message key="create-date" /></th>
		<th><liferay-ui:message key="modified-date" /></th>
		<c:if test="${tabMailbox}"><th><liferay-ui:message key="attachment" /></th></c:if>
		<th></th>
	</tr>

	<c:forEach items="${tabMailbox ? listMb : listNt}" var="item">
		<c:set var="id" value="${tabMailbox ? item.mailId : item.notifId}" />

		<portlet:renderURL var="detailURL">
			<portlet:param name="mvcRenderCommandName" value="${tabMailbox ? 'mailDetailView' : 'notifDetailView'}" />
			<portlet:param name="${tabMailbox ? 'mailId' : 'notifId'}" value="${id}" />
		</portlet:renderURL>

		<portlet:renderURL var="editURL">
			<portlet:param name="mvcRenderCommandName" value="${renderCommand}" />
			<portlet:param name="id" value="${id}" />
			<portlet:param name="authToken" value="${authToken}" />
			<portlet:param name="xssPass" value="true" />
		</portlet:renderURL>

		<portlet:actionURL name="${tabMailbox ? 'deleteMail' : 'deleteNotif'}" var="deleteURL">
			<portlet:param name="id" value="${id}" />
		</portlet:actionURL>

		<tr>
			<td><c:out value="${item.userFullName}" /></td>
			<td><c:out value="${locale eq 'en_US' ? item.titleEn : item.titleIn}" /></td>
			<td>${item.createDate}</td>
			<td>${item.modifiedDate}</td>
			<c:if test="${tabMailbox}">
				<td>
					<c:if test="${not empty item.filesIn}"><a href="${item.filesIn}">ID</a></c:if>
					<c:if test="${not empty item.filesEn}"><a href="${item.filesEn}">EN</a></c:if>
				</td>
			</c:if>
			<td>
				<a href="${detailURL}"><liferay-ui:message key="detail" /></a>
				<a href="${editURL}"><liferay-ui:message key="edit" /></a>
				<form action="${deleteURL}" class="amfscp-inline" method="post">
					<button class="btn btn-link" type="submit"><liferay-ui:message key="delete" /></button>
				</form>
			</td>
		</tr>
	</c:forEach>
</table>
