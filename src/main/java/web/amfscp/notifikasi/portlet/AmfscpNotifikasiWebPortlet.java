/*
 * Backs an administrative page that lists every notification and every mailbox entry and lets an
 * administrator delete either kind. Rendering copies each stored record into a fresh unsaved model
 * object, adds the owner's first name and, for mailbox entries, turns stored file ids into
 * document URLs. It then passes both lists, a CSRF token, the admin flag, the selected tab and the
 * locale to view.jsp through request attributes. The two action methods check the Administrator
 * role and a positive id before deleting, and report the outcome only through session messages or
 * session errors read by the JSP.
 */
package web.amfscp.notifikasi.portlet;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.ProcessAction;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

/**
 * Registered as an instanceable portlet whose default view is /view.jsp; the render commands in
 * this package attach to it through the same javax.portlet.name value.
 */
@Component(
	immediate = true,
	property = {
		"com.liferay.portlet.display-category=AMFSCP Notifikasi Management",
		"com.liferay.portlet.header-portlet-css=/css/main.css",
		"com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Notifikasi Management",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/view.jsp",
		"javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet",
		"javax.portlet.resource-bundle=content.Language",
		"javax.portlet.version=3.0",
		"javax.portlet.security-role-ref=power-user,user"
	},
	service = Portlet.class
)
public class AmfscpNotifikasiWebPortlet extends MVCPortlet {
	
	private static Log log = LogFactoryUtil.getLog(AmfscpNotifikasiWebPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse) throws IOException, PortletException {
		ThemeDisplay themeDisplay = (ThemeDisplay)renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
		// The locale string has the form language_COUNTRY, for example en_US, and is passed to the
		// JSP unchanged.
		String locale = themeDisplay.getUser().getLocale().toString();
		
		List<Notifikasi> listFinalNotif = new ArrayList<>();
		List<Mailbox> listFinalMail = new ArrayList<>();
		
		try {
			// With -1 for both start and end, the service returns all rows without paging.
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifikasis(-1, -1);
			
			for (Notifikasi item : listNt) {
				// Each row is copied into a new model object created with key 0 and then given the
				// real id, so the JSP gets values that are never written back.
				Notifikasi nf = NotifikasiLocalServiceUtil.createNotifikasi(0);
				User user = UserLocalServiceUtil.getUserById(item.getUserId());
				// Only the first name is used as the display name, and this change to the loaded
				// entity is not saved here. getUserById throws if the owner no longer exists,
				// which ends the whole try block.
				item.setUserFullName(user.getFirstName());
				
				nf.setNotifId(item.getNotifId());
				nf.setUserFullName(item.getUserFullName());
				nf.setTitleIn(item.getTitleIn());
				nf.setTitleEn(item.getTitleEn());
				nf.setDescriptionIn(item.getDescriptionIn());
				nf.setDescriptionEn(item.getDescriptionEn());
				nf.setCreateDate(item.getCreateDate());
				nf.setModifiedDate(item.getModifiedDate());
				listFinalNotif.add(nf);
			}
			
			// Same all-rows read as for notifications.
			List<Mailbox> listMb = MailboxLocalServiceUtil.getMailboxs(-1, -1);
			
			for (Mailbox item : listMb) {
				Mailbox mb = MailboxLocalServiceUtil.createMailbox(0);
				String resultIn = null;
				String resultEn = null;
				
				// The file fields hold numeric file entry ids as text. Long.parseLong throws on
				// anything else, and that exception aborts both lists.
				if(Validator.isNotNull(item.getFilesIn())) {
					long fileId = Long.parseLong(item.getFilesIn());
					
					resultIn = DocumentMediaUtil.generateURL(fileId , true);
				}
				
				if(Validator.isNotNull(item.getFilesEn())) {
					long fileId = Long.parseLong(item.getFilesEn());
					
					resultEn = DocumentMediaUtil.generateURL(fileId , true);
				}
				
				User user = UserLocalServiceUtil.getUserById(item.getUserId());
				item.setUserFullName(user.getFirstName());
				
				mb.setMailId(item.getMailId());
				mb.setUserFullName(item.getUserFullName());
				mb.setSender(item.getSender());
				mb.setTitleIn(item.getTitleIn());
				mb.setTitleEn(item.getTitleEn());
				mb.setDescriptionIn(item.getDescriptionIn());
				mb.setDescriptionEn(item.getDescriptionEn());
				mb.setCreateDate(item.getCreateDate());
				mb.setModifiedDate(item.getModifiedDate());
				// In the copy, the file fields carry generated URLs instead of ids, or null when
				// no file is stored.
				mb.setFilesIn(resultIn);
				mb.setFilesEn(resultEn);
				listFinalMail.add(mb);
			}
			
			// Every attribute is set only after both loops finish. Any exception above leaves the
			// request without them, yet super.render still dispatches to view.jsp.
			String authToken = CSRFValidationUtil.authToken(renderRequest);
			renderRequest.setAttribute("authToken", authToken);
			
			boolean isAdministrator = renderRequest.isUserInRole("Administrator");
			renderRequest.setAttribute("isAdmin", isAdministrator);
			// When no tab parameter is sent, the notification tab is open and the mailbox tab is
			// closed.
			renderRequest.setAttribute("tabNotif", ParamUtil.getBoolean(renderRequest, "tabNotif", true));
			renderRequest.setAttribute("tabMailbox", ParamUtil.getBoolean(renderRequest, "tabMailbox", false));
			renderRequest.setAttribute("listNt", listFinalNotif);
			renderRequest.setAttribute("listMb", listFinalMail);
			renderRequest.setAttribute("locale", locale);
		} catch (Exception e) {
			log.error("Error while rendering parameter ui page: " +e.getMessage());
		}
		
		super.render(renderRequest, renderResponse);
	}
	
	@ProcessAction(name = "deleteNotif")
	public void deleteNotif(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		// ParamUtil returns 0 for a missing or non-numeric id, and the positive check below
		// rejects that.
		long notifId = ParamUtil.getLong(actionRequest, "id");

		try {
			// The role is checked before any lookup, so non-administrators never reach the store.
			if(!actionRequest.isUserInRole("Administrator")) {
				throw new PortletException("User is not an administrator");
			}
			if(notifId <= 0) {
				throw new PortletException("Location Id must not null");
			}
			// getNotifikasi throws when no row has this id; that lands in the catch and becomes
			// the failure message.
			Notifikasi notif = NotifikasiLocalServiceUtil.getNotifikasi(notifId);
			Notifikasi deleteNotif = NotifikasiLocalServiceUtil.deleteNotifikasi(notif);
			
			// A non-null return from delete counts as success.
			if(Validator.isNotNull(deleteNotif)) {
				SessionMessages.add(actionRequest, "success-delete-notifikasi");
			} else {
				throw new PortletException("Failed to delete");
			}
		} catch (Exception e) {
			// Every failure ends here, including the role and id checks, and becomes the
			// failed-delete-notifikasi session error; nothing is rethrown.
			log.error("Error while deleteting data notifikasi page: " +e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-notifikasi");
		}
	}
	
	@ProcessAction(name = "deleteMail")
	public void deleteMail(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		// Same id parameter name as in deleteNotif, and 0 when it is absent.
		long mailId = ParamUtil.getLong(actionRequest, "id");

		try {
			if(!actionRequest.isUserInRole("Administrator")) {
				throw new PortletException("User is not an administrator");
			}
			if(mailId <= 0) {
				throw new PortletException("Location Id must not null");
			}
			// Same flow as deleteNotif, applied to mailbox rows; success and failure both use the
			// notifikasi message keys.
			Mailbox mail = MailboxLocalServiceUtil.getMailbox(mailId);
			Mailbox deleteMail = MailboxLocalServiceUtil.deleteMailbox(mail);
			
			if(Validator.isNotNull(deleteMail)) {
				SessionMessages.add(actionRequest, "success-delete-notifikasi");
			} else {
				throw new PortletException("Failed to delete");
			}
		} catch (Exception e) {
			log.error("Error while deleteting data notifikasi page: " +e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-notifikasi");
		}
	}
}
