<%@ include file="/init.jsp" %>

<c:set var="model" value="${notif}" />
<c:set var="rowIndex" value="rowIndexUserNotif" />

<portlet:actionURL name="createNotif" var="createNotifURL" />

<h3><liferay-ui:message key="${isCreate ? 'new-notifikasi' : 'edit-notifikasi'}" /></h3>

<form action="${createNotifURL}" method="post" onsubmit="<portlet:namespace />beforeSubmit(this);">
	<%@ include file="/admin/form_fields.jspf" %>

	<aui:button type="submit" value="save" />
</form>
