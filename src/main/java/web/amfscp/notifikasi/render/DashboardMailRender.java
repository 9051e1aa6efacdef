/*
 * Lists the current user's mailbox entries on the dashboard notification portlet and passes them,
 * with a language flag, to das_mail.jsp. Nothing in the store is changed. When a lookup fails, the
 * error is logged and the page is shown without attributes.
 */
package web.amfscp.notifikasi.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.List;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=dashboardMailrender",
	        "javax.portlet.name=web_amfscp_dasboardnotifmail_AmfscpDasboardNotifmailWebPortlet"
	    },
	    service = MVCRenderCommand.class
	)

public class DashboardMailRender  implements MVCRenderCommand{
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			String locale = user.getLocale().toString();
			// True only for the exact locale en_US; the JSP uses it to choose which title and
			// description fields to show.
			boolean typeEn = locale.equals("en_US");
			
			// Entries are selected by the viewer's own user id, so only that user's mail appears.
			List<Mailbox> listMb = MailboxLocalServiceUtil.getMailByUserId(user.getUserId());
			
			renderRequest.setAttribute("listMb", listMb);
			renderRequest.setAttribute("typeEn", typeEn);
	        
		} catch (Exception e) {
			log.error(e.getMessage());
		}
		return "/dashboard/das_mail.jsp";
	}
}
