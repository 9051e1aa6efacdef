/*
 * Shows one notification on the administrative portlet's detail page, looked up by the notifId
 * parameter, with its owner's first name and the notification tab selected. Without a positive id,
 * an unsaved notification with key 0 is passed and isCreate stays true. The entry is only read,
 * never updated.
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

import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=notifDetailView",
	        "javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet"
	    },
	    service = MVCRenderCommand.class
	)

public class NotifDetailView implements MVCRenderCommand{
	
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		long notifId = ParamUtil.getLong(renderRequest, "notifId");
		Notifikasi notif = NotifikasiLocalServiceUtil.createNotifikasi(0);
		boolean isCreate = true;
		
		try {
			if(notifId > 0) {
				// getNotifikasi throws for an unknown id. The error is logged and detail_notif.jsp
				// is still returned without the attributes below.
				notif = NotifikasiLocalServiceUtil.getNotifikasi(notifId);
				// getUserById also throws if the owner was removed, with the same result as an
				// unknown id.
				User user = UserLocalServiceUtil.getUserById(notif.getUserId());
				
				isCreate = false;
				
				renderRequest.setAttribute("userName", user.getFirstName());
			}
			
			renderRequest.setAttribute("tabNotif", true);
			renderRequest.setAttribute("tabMailbox", false);
			renderRequest.setAttribute("notif", notif);
			renderRequest.setAttribute("isCreate", isCreate);
			
		} catch (Exception e) {
			 log.error(e.getMessage());
		}
		
		return "/admin/detail_notif.jsp";
	}
}
