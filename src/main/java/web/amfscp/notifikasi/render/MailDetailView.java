/*
 * Shows one mailbox entry on the administrative portlet's detail page, looked up by the mailId
 * parameter, with its owner's first name and the mailbox tab selected. When mailId is missing or
 * not positive, an unsaved mailbox with key 0 is passed and isCreate stays true. The entry is only
 * read, never updated.
 */
package web.amfscp.notifikasi.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.util.ParamUtil;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=mailDetailView",
	        "javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet"
	    },
	    service = MVCRenderCommand.class
	)

public class MailDetailView implements MVCRenderCommand{
	
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		// The parameter here is mailId, not the id used by the create form and the delete action.
		long mailId = ParamUtil.getLong(renderRequest, "mailId");
		Mailbox mail = MailboxLocalServiceUtil.createMailbox(0);
		boolean isCreate = true;
		
		try {
			if(mailId > 0) {
				// getMailbox throws for an unknown id. The error is logged and detail_mail.jsp is
				// still returned without the attributes below.
				mail = MailboxLocalServiceUtil.getMailbox(mailId);
				User user = UserLocalServiceUtil.getUserById(mail.getUserId());
				
				isCreate = false;
				renderRequest.setAttribute("userName", user.getFirstName());
			}
			
			renderRequest.setAttribute("tabNotif", false);
			renderRequest.setAttribute("tabMailbox", true);
			renderRequest.setAttribute("mail", mail);
			renderRequest.setAttribute("isCreate", isCreate);

		} catch (Exception e) {
			 log.error(e.getMessage());
		}
		
		return "/admin/detail_mail.jsp";
	}
}
