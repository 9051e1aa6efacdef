/*
 * Builds the summary dashboard for dashboard.jsp: total and unread counts for notifications and
 * mail, lists holding only the unread items, and links to the full mailbox, the unread mailbox and
 * the notification page. Notifications and mail go through the same steps, where the size is taken
 * first, the list is filtered to rows whose flag is not 1, and the size is taken again. Unread
 * mails also get a detail link. Errors are logged, and the view is always rendered.
 */
package web.amfscp.notifikasi.portlet;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;
import web.amfscp.notifikasi.constants.AmfscpNotifikasiWebPortletKeys;

@Component(immediate = true, property = { "com.liferay.portlet.display-category=" + AmfscpNotifikasiWebPortletKeys.DISPLAY_CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css", "com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Dashboard Notifmail",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/dashboard/dashboard.jsp",
		"javax.portlet.name=" + AmfscpNotifikasiWebPortletKeys.AMFSCPDASBOARDNOTIFMAILWEB,
		"javax.portlet.resource-bundle=content.Language", "javax.portlet.version=3.0",
		"javax.portlet.security-role-ref=power-user,user"}, service = Portlet.class)
public class AmfscpDashboardNotifmailWebPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(AmfscpDashboardNotifmailWebPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest
								.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			
			// get locale name
			String locale = user.getLocale().toString();
			// compare locale is bahasa/en
			boolean typeEn = locale.equals("en_US");
			// set url dashboard notifikasi
			var baseUrl = new StringBuilder();
			// Links to the list pages start from the private user path, while the detail links
			// below start from the private group path.
			baseUrl.append(themeDisplay.getPathFriendlyURLPrivateUser());
			baseUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
			// With a base B, the links are B + "/mailbox", B + "/mailbox?unread=true" and B +
			// "/notif"; "unread=true" is the value the mail list portlet parses as true.
			var allMailboxUrl = baseUrl.toString().concat("/mailbox");
			var unreadMailboxUrl = allMailboxUrl.concat("?unread=true");
			var allNotifUrl = baseUrl.toString().concat("/notif");
			
			// One value serves both filters: 1 means read, and anything else, including null, is
			// unread.
			Integer flags = 1;
			
			//notif listing
			List<Notifikasi> listNt = NotifikasiLocalServiceUtil.getNotifByUserId(user.getUserId());
			// Counted before filtering, and listNt is then replaced by the unread subset: 5
			// notifications with 2 read give allNotif 5, sisaNotif 3, and three items in listNt.
			Integer allNotif = listNt.size();
			listNt = listNt.stream().filter(x -> !flags.equals(x.getFlag())).collect(Collectors.toList());
			Integer sisaNotif = listNt.size();
			

			// get all mail
			List<Mailbox> listMb = MailboxLocalServiceUtil.getMailByUserId(user.getUserId());
			Integer allMail = listMb.size();
			// Same pattern for mail, so listMb, and with it each detail link, covers unread mails
			// only.
			listMb = listMb.stream().filter(x -> !flags.equals(x.getFlag())).collect(Collectors.toList());
			Integer sisaMail = listMb.size();
			
			// mapping mail-detail-url
			for (int i = 0; i < listMb.size(); i++) {
				var reqUrl = new StringBuilder();
				reqUrl.append(themeDisplay.getPathFriendlyURLPrivateGroup());
				reqUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
				reqUrl.append(AmfscpNotifikasiWebPortletKeys.DETAILEMAIL_URL);
				reqUrl.append("?mailId=" + listMb.get(i).getMailId());
				listMb.get(i).setMailDetailUrl(reqUrl.toString());
			}

			// set attribute value to display in ui
			renderRequest.setAttribute("listNt", listNt);
			renderRequest.setAttribute("allNotif", allNotif);
			renderRequest.setAttribute("sisaNotif", sisaNotif);
			renderRequest.setAttribute("allNotifUrl", allNotifUrl);
			renderRequest.setAttribute("listMb", listMb);
			renderRequest.setAttribute("allMail", allMail);
			renderRequest.setAttribute("sisaMail", sisaMail);
			renderRequest.setAttribute("allMailboxUrl", allMailboxUrl);
			renderRequest.setAttribute("unreadMailboxUrl", unreadMailboxUrl);
			renderRequest.setAttribute("typeEn", typeEn);
			// The request's locale, which can differ from the user's locale that typeEn is based
			// on.
			renderRequest.setAttribute("locale", renderRequest.getLocale());
		} catch (Exception e) {
			log.error("Error while rendering parameter ui page: " + e.getMessage());
		}
		// Outside the try so the view renders even when an attribute is missing.
		super.render(renderRequest, renderResponse);
	}
}
