/*
 * Handles the notification dashboard's delete-selected action by splitting the "notifId" parameter
 * on commas and deleting each id found in the current user's notification list. Ids not in that
 * list are collected and exposed to the view as the "errorNotif" request attribute, with the
 * "warn-there-is-failed" session error. A malformed id or any other exception is logged and
 * reported with the "failed-delete-mail" key.
 */
package web.amfscp.notifikasi.action;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

import web.amfscp.notifikasi.util.MailNotifFilter;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=deleteNotifSelect",
	        "javax.portlet.name=web_amfscp_dasnotif_AmfscpDasNotifWebPortlet"
	    },
	    service = MVCActionCommand.class
	)
public class DeleteNotifDashAction extends BaseMVCActionCommand{

	private Log log = LogFactoryUtil.getLog(getClass());
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			String notifList = ParamUtil.getString(actionRequest, "notifId");
			// Whitespace around each comma is removed, so "3 , 7" gives ["3","7"]. An empty
			// parameter gives [""], which then fails parsing and ends in the catch block.
			List<String> listNotif = Arrays.asList(notifList.split("\\s*,\\s*"));
			// The list is loaded once and checked for every id, so only ids it contains are ever
			// deleted.
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			List<String> errorListNotif = new ArrayList<>();

			for(int i=0 ; i < listNotif.size();i++) {
				
				long notifId = Long.parseLong(listNotif.get(i));
				if(MailNotifFilter.containsNotifId(listNt, notifId)) {
					NotifikasiLocalServiceUtil.deleteNotifikasi(notifId);

				}else {
					// Ids are added as parsed numbers, so an id submitted as "007" is reported as
					// "7".
					errorListNotif.add(String.valueOf(notifId));
				}
				
			}
			// The warning and the attribute are added only when at least one id was rejected.
			if(errorListNotif.size() > 0) {

				SessionErrors.add(actionRequest, "warn-there-is-failed");
				actionRequest.setAttribute("errorNotif", errorListNotif);
			}
		}catch(Exception e) {
			log.error("Error while deleteting data mail page: "+e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-mail");
		}
		
		
		
	}
}
