/*
 * Renders the admin notification form: with no positive id it shows an empty notification in
 * create mode, and otherwise it loads the stored notification and its owner's first name for
 * editing. A role check, a CSRF check and a request flag must all pass before any lookup, or the
 * error page is returned. Request attributes pass the notification, the mode flag and the tab
 * selection to the JSP.
 */
package web.amfscp.notifikasi.render;

import api.common.amfscp.util.CSRFValidationUtil;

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

@Component(immediate = true, property = { "mvc.command.name=createNotifRender",
		"javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet" }, service = MVCRenderCommand.class)
public class NotifikasiCreateRender implements MVCRenderCommand {
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		
		// flag Create from Update
		long notifId = ParamUtil.getLong(renderRequest, "id");
		// A blank notification with id 0 gives create mode an empty object to show.
		Notifikasi notif = NotifikasiLocalServiceUtil.createNotifikasi(0);

		// set flag create to default --> create
		boolean isCreate = true;
		try {
			// check authorization and CSRF token on the server, get XSS check flag from request
			boolean isAuthorized = renderRequest.isUserInRole("Administrator");
			boolean validCSRF = CSRFValidationUtil.isValid(renderRequest);
			boolean xssPass = ParamUtil.getBoolean(renderRequest, "xssPass");

			if (!isAuthorized || !validCSRF || !xssPass) {
				return "/error.jsp";
			}

			// A missing id reads as 0, because ParamUtil defaults to 0, so create mode is kept.
			if(notifId > 0) {
				// get notifikasi from DB
				notif = NotifikasiLocalServiceUtil.getNotifikasi(notifId);
				
				// override isCreate flag
				User user = UserLocalServiceUtil.getUserById(notif.getUserId());
				isCreate = false;
				renderRequest.setAttribute("userName", user.getFirstName());
			}
			
			renderRequest.setAttribute("tabNotif", true);
			renderRequest.setAttribute("tabMailbox", false);

			// build all attribute
			renderRequest.setAttribute("notif", notif);
			renderRequest.setAttribute("isCreate", isCreate);
		} catch (Exception e) {
			// Only the message is logged and the form page is still returned, so attributes after
			// the failing step stay unset.
			log.error(e.getMessage());
		}
		return "/admin/create_notif.jsp";
	}

}
