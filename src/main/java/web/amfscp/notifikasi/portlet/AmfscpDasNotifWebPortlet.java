/*
 * Renders the signed-in user's notification list for das_notif.jsp and, as a side effect of
 * viewing, marks every notification whose flag is not 1 as read. The list given to the view as
 * "listNt" is fetched before any update; a second fetch supplies the rows to change. Each such row
 * is loaded again by id, stamped with the user and time, set to flag 1, saved, and written to the
 * audit trail with action "UPDATE". deleteNotif removes the user's notifications whose flag is 1.
 */
package web.amfscp.notifikasi.portlet;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;
import web.amfscp.notifikasi.constants.AmfscpNotifikasiWebPortletKeys;

@Component(immediate = true, property = { "com.liferay.portlet.display-category=" + AmfscpNotifikasiWebPortletKeys.DISPLAY_CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css", "com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Dashboard Notif",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/dashboard/das_notif.jsp",
		"javax.portlet.name=" + AmfscpNotifikasiWebPortletKeys.AMFSCPDASNOTIFWEB,
		"javax.portlet.resource-bundle=content.Language", "javax.portlet.version=3.0",
		"javax.portlet.security-role-ref=power-user,user" }, service = Portlet.class)
public class AmfscpDasNotifWebPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(AmfscpDasNotifWebPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		// An unsaved placeholder that the loop replaces; when there are no unread notifications it
		// is never used.
		Notifikasi notif = NotifikasiLocalServiceUtil.createNotifikasi(0L);
		
		Integer flag = 1;

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest
						.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();

			// get all notif
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			
			// get unread notif (flag other than 1)
			var listUpdate = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			// Negated match: flag 0, null or any value other than 1 counts as unread and gets
			// updated.
			listUpdate = listUpdate.stream().filter(x -> !flag.equals(x.getFlag())).collect(Collectors.toList());
			
			// looping update flag in notif
			for (Notifikasi item : listUpdate) {
				// Loaded by primary key instead of changing the list item; if a lookup or update
				// throws, the remaining rows are skipped and "listNt" is not set.
				notif = NotifikasiLocalServiceUtil.getNotifikasi(item.getNotifId());
				String action = "UPDATE";
				
				notif.setModifiedBy(user.getUserId());
				notif.setModifiedDate(new Date());
				notif.setFlag(flag);
				// Reassigned to the returned entity so the audit entry records the saved state and
				// its primary key.
				notif = NotifikasiLocalServiceUtil.updateNotifikasi(notif);
				
				// One audit record per updated notification, tied to this render request.
				AuditTrailLocalServiceUtil.saveAuditTrail(renderRequest, Notifikasi.class.getSimpleName(),
						String.valueOf(notif.getPrimaryKey()), notif,action);
			}

			// set attribute value to display in ui
			renderRequest.setAttribute("listNt", listNt);

		} catch (Exception e) {
			log.error("Error while rendering Dasboard Mail ui page: " + e.getMessage());
		}
		super.render(renderRequest, renderResponse);
	}
	
	// Deletes every notification of the signed-in user whose flag is 1; unread ones, including a
	// null flag, are kept.
	@ProcessAction(name="deleteNotifDas")
	public void deleteNotif(final ActionRequest actionRequest, final ActionResponse actionResponse)
			throws Exception {
		// flag 1 marks read notif
		Integer flag = 1;
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
						.getAttribute(WebKeys.THEME_DISPLAY);
			long userId = themeDisplay.getUserId();
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifByUserId(userId);
			listNt = listNt.stream().filter(x -> flag.equals(x.getFlag())).collect(Collectors.toList());
			for (Notifikasi item : listNt) {
				// If a delete throws, earlier deletions remain and the catch adds
				// "failed-delete-notifikasi" to the session errors.
				NotifikasiLocalServiceUtil.deleteNotifikasi(item.getNotifId());
			}
		} catch (Exception e) {
			log.error("Error while deleteting data notifikasi page: " + e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-notifikasi");
		}
	}

}
