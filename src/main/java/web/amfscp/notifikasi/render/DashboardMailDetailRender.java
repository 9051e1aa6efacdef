/*
 * Shows one mailbox entry to its owner on a dashboard portlet and records that it was viewed. The
 * entry named by the id parameter is loaded and checked against the current user. Its title,
 * description and optional file URL are picked by the user's locale. The entry is then stamped
 * with the viewer, the current time and flag 1, saved, and written to the audit trail. The four
 * attributes are set after the try block, so das_mail_detail.jsp always gets them, left null or
 * false when no id is given or a step fails.
 */
package web.amfscp.notifikasi.render;

import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Date;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;

@Component(
		immediate = true,
		property = {
			"mvc.command.name=dashboardMailDetailrender",
			"javax.portlet.name=web_amfscp_dasmail_AmfscpDasMailWebPortlet"
			},
		service = MVCRenderCommand.class
)
public class DashboardMailDetailRender implements MVCRenderCommand{
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		String title = null;
		String description = null;
		String fileUrl = null;
		boolean status = false;
		
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			String locale = user.getLocale().toString();
			// Only the exact string en_US selects English; en_GB, for example, falls through to
			// the In fields.
			boolean typeEn = locale.equals("en_US");
			long mailId = ParamUtil.getLong(renderRequest, "id");
			// The value 1 is stored as the entry's flag once it has been opened.
			Integer flag = 1;
			
			if(mailId > 0) {
				Mailbox mail = MailboxLocalServiceUtil.fetchMailbox(mailId);
				
				// A missing row and a row owned by another user are rejected the same way, so
				// nothing is shown or updated for them.
				if (mail == null || mail.getUserId() != user.getUserId()) {
					throw new PortletException("Mailbox not found for user");
				}
				
				if(typeEn) {
					title = mail.getTitleEn();
					description = mail.getDescriptionEn();
					
					if(Validator.isNotNull(mail.getFilesEn())) {
						// status tells the JSP that a file URL is present.
						status = true;
						long fileId = Long.parseLong(mail.getFilesEn());
						
						fileUrl = DocumentMediaUtil.generateURL(fileId , true);
					}
				} else {
					title = mail.getTitleIn();
					description = mail.getDescriptionIn();
					
					if(Validator.isNotNull(mail.getFilesIn())) {
						status = true;
						long fileId = Long.parseLong(mail.getFilesIn());
						
						// status is already true here, so this call gets the same second argument
						// as the English branch.
						fileUrl = DocumentMediaUtil.generateURL(fileId , status);
					}
				}
				String action = "UPDATE";

				// viewing the detail sets the mail's flag
				mail.setModifiedBy(user.getUserId());
				// The update runs on every view, even when the flag is already 1, so modifiedDate
				// always holds the time of the latest view.
				mail.setModifiedDate(new Date());
				mail.setFlag(flag);
				MailboxLocalServiceUtil.updateMailbox(mail);
				// The audit record names the entry by simple class name and primary key, with the
				// action UPDATE.
				AuditTrailLocalServiceUtil.saveAuditTrail(renderRequest, Mailbox.class.getSimpleName(),
						String.valueOf(mail.getPrimaryKey()), mail, action);
			}
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		
		renderRequest.setAttribute("title", title);
		renderRequest.setAttribute("description", description);
		renderRequest.setAttribute("fileUrl", fileUrl);
		renderRequest.setAttribute("status", status);
		
		return "/dashboard/das_mail_detail.jsp";
	}

}
