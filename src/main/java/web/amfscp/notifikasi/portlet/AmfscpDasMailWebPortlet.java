/*
 * Renders the signed-in user's mailbox list for das_mail.jsp and handles the "deleteMailDas"
 * action. render reads the user's locale and an optional "unread" query parameter from the
 * original servlet request, loads the user's Mailbox rows, keeps only flag 0 when unread is
 * requested, and gives each row a detail link before exposing "listMb" and "typeEn" to the view.
 * deleteMail removes the user's mails whose flag is 1. Errors are logged rather than rethrown.
 */
package web.amfscp.notifikasi.portlet;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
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

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;
import web.amfscp.notifikasi.constants.AmfscpNotifikasiWebPortletKeys;

/**
 * Instanceable, so several copies can be placed on one page; the view is das_mail.jsp under the
 * root template path.
 */
@Component(immediate = true, property = { "com.liferay.portlet.display-category=" + AmfscpNotifikasiWebPortletKeys.DISPLAY_CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css", "com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Dashboard Mail",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/dashboard/das_mail.jsp",
		"javax.portlet.name=" + AmfscpNotifikasiWebPortletKeys.AMFSCPDASMAILWEB,
		"javax.portlet.resource-bundle=content.Language", "javax.portlet.version=3.0",
		"javax.portlet.security-role-ref=power-user,user" }, service = Portlet.class)
public class AmfscpDasMailWebPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(AmfscpDasMailWebPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		// Any exception is logged with its message only; attributes set before the failure stay,
		// and the view is still rendered below.
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest
								.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			
			// get locale name
			String locale = user.getLocale().toString();
			// compare locale is bahasa/en
			boolean typeEn = locale.equals("en_US");

			// get request parameter
			final var req = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));

			// get unread parameter
			var unreadObj = req.getParameter("unread");
			// Validator.isNotNull rejects null and blank values, and Boolean.valueOf is true only
			// for "true" in any case, so "?unread=1" yields false and the full list.
			var unread = Validator.isNotNull(unreadObj) ? Boolean.valueOf(unreadObj) : false;

			// get mail by user
			List<Mailbox> listMb = MailboxLocalServiceUtil.getMailByUserId(user.getUserId());

			if (unread) {
				// Unlike the dashboard, which treats anything but 1 as unread, only flag 0 passes
				// here. A null flag does not pass.
				listMb = listMb.stream().filter(x -> Integer.valueOf(0).equals(x.getFlag())).collect(Collectors.toList());
			}

			// mapping mail-detail-url
			for (int i = 0; i < listMb.size(); i++) {
				// Each link is the private group path, then the site friendly URL, then
				// "/mail-detail?mailId=<id>"; a mail with id 42 ends in "/mail-detail?mailId=42".
				var reqUrl = new StringBuilder();
				reqUrl.append(themeDisplay.getPathFriendlyURLPrivateGroup());
				reqUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
				reqUrl.append(AmfscpNotifikasiWebPortletKeys.DETAILEMAIL_URL);
				reqUrl.append("?mailId=" + listMb.get(i).getMailId());
				// The URL is set only on the loaded entity for the view; no update call follows
				// here.
				listMb.get(i).setMailDetailUrl(reqUrl.toString());
			}

			// set attribute value to display in ui
			renderRequest.setAttribute("listMb", listMb);
			// True only for the exact "en_US" string, so a locale such as en_GB counts as
			// non-English.
			renderRequest.setAttribute("typeEn", typeEn);
		} catch (Exception e) {
			log.error("Error while rendering Dasboard Mail ui page: " + e.getMessage());
		}
		// Outside the try so the view renders even after an error.
		super.render(renderRequest, renderResponse);
	}
	
	// Deletes every mail of the signed-in user whose flag is 1; mails with flag 0 or null are
	// kept.
	@ProcessAction(name="deleteMailDas")
	public void deleteMail(final ActionRequest actionRequest, final ActionResponse actionResponse)
			throws Exception {
		// flag 1 marks read mail
		Integer flag = 1;
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) actionRequest
								.getAttribute(WebKeys.THEME_DISPLAY);
			long userId = themeDisplay.getUserId();
			List<Mailbox> listMail = MailboxLocalServiceUtil.getMailByUserId(userId);
			// flag.equals handles a null flag on a row by not matching it.
			listMail = listMail.stream().filter(x -> flag.equals(x.getFlag())).collect(Collectors.toList());
			for (Mailbox item : listMail) {
				// If a delete throws, rows already removed stay removed, the loop stops, and the
				// catch adds "failed-delete-notifikasi" to the session errors.
				MailboxLocalServiceUtil.deleteMailbox(item.getMailId());
			}
		} catch (Exception e) {
			log.error("Error while deleteting data notifikasi page: " + e.getMessage());
			SessionErrors.add(actionRequest, "failed-delete-notifikasi");
		}
	}

}
