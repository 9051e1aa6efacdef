<%@ include file="/init.jsp" %>

<c:set var="model" value="${mail}" />
<c:set var="rowIndex" value="rowIndexUserMail" />

<portlet:actionURL name="createMail" var="createMailURL" />

<h3><liferay-ui:message key="${isCreate ? 'new-mail' : 'edit-mail'}" /></h3>

<form action="${createMailURL}" enctype="multipart/form-data" method="post" onsubmit="<portlet:namespace />beforeSubmit(this);">
	<%@ include file="/admin/form_fields.jspf" %>

	<aui:input label="attachment-in" name="uploadUrl" type="file" />
	<aui:input label="attachment-en" name="uploadUrlEn" type="file" />

	<aui:button type="submit" value="save" />
</form>
