/*
 * Handles the mail dashboard's delete-selected action by reading a comma-separated list of mailbox
 * ids from the "mailId" parameter and deleting each one found in the current user's mailbox list.
 * Ids not found in that list are kept and sent back to the view under "errorMail", along with the
 * "warn-there-is-failed" session error. Any exception, including an id that is not a number, is
 * logged and reported as "failed-delete-mail".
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

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;

import web.amfscp.notifikasi.util.MailNotifFilter;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=deleteMailSelect",
	        "javax.portlet.name=web_amfscp_dasmail_AmfscpDasMailWebPortlet"
	    },
	    service = MVCActionCommand.class
	)
public class DeleteMailDashAction extends BaseMVCActionCommand {
	private Log log = LogFactoryUtil.getLog(getClass());
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		
		try {
			String mailList = ParamUtil.getString(actionRequest, "mailId");
			// The regex also removes spaces around each comma, so "12, 15 ,20" becomes
			// ["12","15","20"]. An empty parameter yields [""], which Long.parseLong rejects, so
			// the catch block handles it.
			List<String> listMail = Arrays.asList(mailList.split("\\s*,\\s*"));
			ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			// This list is fetched once before the loop and is the only ownership check used for
			// every submitted id.
			List<Mailbox> listMb = MailboxLocalServiceUtil.getMailByUserId(user.getUserId());
			List<String> errorListMail = new ArrayList<>();
			for(int i=0 ; i < listMail.size();i++) {
				
				long mailId = Long.parseLong(listMail.get(i));
				if(MailNotifFilter.containsMailId(listMb, mailId)) {
					MailboxLocalServiceUtil.deleteMailbox(mailId);
				}else {
					// Rejected ids are collected instead of thrown, so the other ids in the same
					// request are still deleted.
					errorListMail.add(String.valueOf(mailId));
				}
				
			}
			if(errorListMail.size() > 0) {

				SessionErrors.add(actionRequest, "warn-there-is-failed");
				actionRequest.setAttribute("errorMail", errorListMail);
			}
			
		}catch(Exception e) {
			log.error("Error while deleteting data mail page: "+e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-mail");
		}
		
		
		
	}

	
}
