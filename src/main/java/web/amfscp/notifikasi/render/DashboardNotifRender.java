/*
 * Shows the current user's notifications on the dashboard portlet. In the same request, it sets
 * flag 1 on each of that user's notifications that lacks it, saves each change and writes an audit
 * record. The list for the page and the list to update come from two separate calls of the same
 * query. After the try block, the last notification updated is passed as notif, or an unsaved one
 * with key 0 if none was updated.
 */
package web.amfscp.notifikasi.render;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCRenderCommand;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=dashboardNotifrender",
	        "javax.portlet.name=web_amfscp_dasboardnotifmail_AmfscpDasboardNotifmailWebPortlet"
	    },
	    service = MVCRenderCommand.class
	)

public class DashboardNotifRender  implements MVCRenderCommand{
	private Log log = LogFactoryUtil.getLog(this.getClass());

	@Override
	public String render(RenderRequest renderRequest, RenderResponse renderResponse) throws PortletException {
		
		// A placeholder with key 0, so the notif attribute is never null, even when nothing is
		// updated or an error occurs.
		Notifikasi notif = NotifikasiLocalServiceUtil.createNotifikasi(0);
		Integer flag = 1;
		
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			String locale = user.getLocale().toString();
			boolean typeEn = locale.equals("en_US");
			
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			// A second, separate result list is filtered, so listNt stays unfiltered for display.
			List<Notifikasi> listUpdate = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			
			// set the flag on every notification of the user that does not have it yet
			listUpdate = listUpdate.stream().filter(x -> !flag.equals(x.getFlag())).collect(Collectors.toList());
			
			for(Notifikasi item : listUpdate) {
				// Each remaining row is reloaded by id before it is changed. For example, with
				// three notifications whose flags are 1, 0 and 0, two are reloaded, updated and
				// audited.
				notif = NotifikasiLocalServiceUtil.getNotifikasi(item.getNotifId());
				String action = "UPDATE";

				notif.setModifiedBy(user.getUserId());
				notif.setModifiedDate(new Date());
				notif.setFlag(flag);
				// The saved result replaces notif, so after the loop it holds the last updated
				// row.
				notif = NotifikasiLocalServiceUtil.updateNotifikasi(notif);
				AuditTrailLocalServiceUtil.saveAuditTrail(renderRequest, Notifikasi.class.getSimpleName(),
						String.valueOf(notif.getPrimaryKey()), notif, action);
			}
			
			renderRequest.setAttribute("listNt", listNt);
			renderRequest.setAttribute("typeEn", typeEn);
	        
		} catch (Exception e) {
			// A failure partway through leaves earlier updates saved but sets neither listNt nor
			// typeEn.
			log.error(e.getMessage());
		}
		
		renderRequest.setAttribute("notif",notif);
		
		return "/dashboard/das_notif.jsp";
	}
}
