/*
 * Saves a two-language notification for one or more recipients. Only Administrators whose request
 * passes the CSRF check get past the first guard, and anyone else is sent to /error.jsp. A false
 * or absent "xssPass" flag becomes a localized exception, which is reported as
 * "failed-save-notifikasi". For each row index, the receiver is looked up by screen name, and a
 * Notifikasi is created, or loaded by "id", then filled, persisted and recorded in the audit
 * trail.
 */
package web.amfscp.notifikasi.action;

import api.common.amfscp.util.CSRFValidationUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.WebKeys;

import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=createNotif",
	        "javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet"
	    },
	    service = MVCActionCommand.class
	)
public class NotifikasiCreateAction extends BaseMVCActionCommand{

	private Log log = LogFactoryUtil.getLog(getClass());
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			boolean isAuthorized = actionRequest.isUserInRole("Administrator");
			boolean validCSRF = CSRFValidationUtil.isValid(actionRequest);
			// A missing parameter reads as false and leads to the rejection below.
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass");
			if (isAuthorized == false || validCSRF == false) {

				log.error("parameter submit action - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				// Returning here skips the success and error session keys, so the view relies only
				// on the error page.
				return;
			}
			

			if(!xssPass) {
				PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(
						portletConfig.getResourceBundle(themeDisplay.getLocale()), 
						"xss-validation-not-pass",xssPass );
				throw new Exception(msg);
			}
			int[] indexUser = ParamUtil.getIntegerValues(actionRequest, "rowIndexUserNotif", new int[0]);
			// An empty array becomes {0}, so a single-recipient form is handled by one pass that
			// reads "username0" or falls back to "username".
			if(indexUser.length == 0) {
				indexUser = new int[1];
			}
			
			
			String action = "CREATE";
			Notifikasi notif = null;
			Integer flag = 0;
			for(int i : indexUser) {
				// With no "id" each pass creates a fresh record. With a positive id, every pass
				// rewrites that one notification, and the receiver from the last row is kept.
				long notifId = ParamUtil.getLong(actionRequest, "id");
				String userName = ParamUtil.getString(actionRequest, "username"+i);
				if(userName == null || userName.isEmpty()) {
					  userName = ParamUtil.getString(actionRequest, "username");
				}
				
				User receiver = UserLocalServiceUtil.getUserByScreenName(themeDisplay.getCompanyId(), userName);
				// A null lookup result skips the row without recording an error.
				if(receiver != null) {
					
					String titleIn = ParamUtil.getString(actionRequest, "titleIn");
					String descIn = ParamUtil.getString(actionRequest, "descriptionIn");
					String titleEn = ParamUtil.getString(actionRequest, "titleEn");
					String descEn = ParamUtil.getString(actionRequest, "descriptionEn");
					
					
					
					if (notifId > 0)
					{
						notif = NotifikasiLocalServiceUtil.getNotifikasi(notifId);
						// Once set to "UPDATE", the action value is not reset, but "id" is the
						// same for every row, so all rows share one action.
						action = "UPDATE";
					} else {
						// Ids come from the same counter name that MailCreateAction uses for
						// mailbox records.
						notifId = CounterLocalServiceUtil.increment(Notifikasi.class.getName());
						notif = NotifikasiLocalServiceUtil.createNotifikasi(notifId);
						// Ownership and creation fields are filled only for new records and stay
						// unchanged on update.
						notif.setGroupId(themeDisplay.getScopeGroupId());
						notif.setCompanyId(themeDisplay.getCompanyId());
						notif.setCreatedBy(user.getUserId());
						notif.setCreateDate(new Date());
					}
					
				
					notif.setModifiedBy(user.getUserId());
					notif.setModifiedDate(new Date());
					notif.setUserId(receiver.getUserId());
					notif.setTitleIn(titleIn);
					notif.setTitleEn(titleEn);
					notif.setDescriptionIn(descIn);
					notif.setDescriptionEn(descEn);
					// Every save sets the flag back to 0, even for an existing notification.
					notif.setFlag(flag);
					notif = NotifikasiLocalServiceUtil.updateNotifikasi(notif);
					// The audit trail receives the entity returned by the update, with its
					// persisted primary key.
					AuditTrailLocalServiceUtil.saveAuditTrail(actionRequest, Notifikasi.class.getSimpleName(), String.valueOf(notif.getPrimaryKey()), notif, action);
				}
				
			}
			
			// This is reached even if no row resolved to a user, so the message does not guarantee
			// that anything was saved.
			SessionMessages.add(actionRequest, "success-save-notifikasi");

			
		}catch(Exception e) {
			log.error("Error while save notifikasi: "+e.getMessage());
			SessionErrors.add(actionRequest, "failed-save-notifikasi");

		}
		
	}
}
