/*
 * Shows a single mail named by the "mailId" query parameter, only when it belongs to the signed-in
 * user. It picks the English or Indonesian title, description and attachment by the user's locale,
 * builds a document URL when an attachment id is stored, then marks the mail read (flag 1) and
 * writes an audit record. A missing mail, or one owned by another user, leads to a redirect to the
 * site's public not-found page. The chosen values reach das_mail_detail.jsp as request attributes.
 */
package web.amfscp.notifikasi.portlet;

import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCPortlet;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.IOException;
import java.util.Date;

import javax.portlet.Portlet;
import javax.portlet.PortletException;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.servlet.http.HttpServletResponse;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;
import web.amfscp.notifikasi.constants.AmfscpNotifikasiWebPortletKeys;

@Component(immediate = true, property = { "com.liferay.portlet.display-category=" + AmfscpNotifikasiWebPortletKeys.DISPLAY_CATEGORY,
		"com.liferay.portlet.header-portlet-css=/css/main.css", "com.liferay.portlet.instanceable=true",
		"javax.portlet.display-name=Dashboard Mail Detail",
		"javax.portlet.init-param.template-path=/",
		"javax.portlet.init-param.view-template=/dashboard/das_mail_detail.jsp",
		"javax.portlet.name=" + AmfscpNotifikasiWebPortletKeys.AMFSCPMAILDETAILWEB,
		"javax.portlet.resource-bundle=content.Language", "javax.portlet.version=3.0",
		"javax.portlet.security-role-ref=power-user,user" }, service = Portlet.class)
public class AmfscpDetailMailPortlet extends MVCPortlet {

	private static Log log = LogFactoryUtil.getLog(AmfscpDetailMailPortlet.class);

	@Override
	public void render(RenderRequest renderRequest, RenderResponse renderResponse)
			throws IOException, PortletException {

		// Defaults that stay when no attachment is stored: fileUrl is empty and status false.
		String title = "";
		String description = "";
		String fileUrl = "";
		boolean status = false;

		// get request parameter
		final var request = PortalUtil.getOriginalServletRequest(PortalUtil.getHttpServletRequest(renderRequest));

		try {
			ThemeDisplay themeDisplay = (ThemeDisplay) renderRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			
			// get locale name
			String locale = user.getLocale().toString();
			// compare locale is bahasa/en
			boolean typeEn = locale.equals("en_US");

			String id = request.getParameter("mailId");
			// A missing or non-numeric parameter throws NumberFormatException, which the catch
			// logs, and the view renders without attributes.
			long mailId = Long.parseLong(id);
			
			Integer flag = 1;

			HttpServletResponse res = PortalUtil.getHttpServletResponse(renderResponse);
			
			var nextUrl = new StringBuilder();

			// A zero or negative id skips the lookup, so the view gets no attributes.
			if (mailId > 0) {

				Mailbox mail = MailboxLocalServiceUtil.fetchMailbox(mailId);
				
				// A missing mail and another user's mail get the same response, so the page does
				// not reveal which case applies.
				if (mail == null || user.getUserId() != mail.getUserId()) {
					log.error("Mail id not found for this user");
					nextUrl.append(themeDisplay.getPathFriendlyURLPublic());
					nextUrl.append(themeDisplay.getSiteGroup().getFriendlyURL());
					nextUrl.append(AmfscpNotifikasiWebPortletKeys.NOTFOUND_URL);
					
					// The redirect goes to the public path, then the site friendly URL, then
					// "/not-found".
					res.sendRedirect(nextUrl.toString());
					// The early return skips super.render, so no view is written after the
					// redirect.
					return;
				}

				if (typeEn) {
					// in English
					title = mail.getTitleEn();
					description = mail.getDescriptionEn();

					// The attachment field holds a numeric file id as text; text that will not
					// parse throws into the catch before the mail is marked read.
					if (Validator.isNotNull(mail.getFilesEn())) {
						status = true;

						long fileId = Long.parseLong(mail.getFilesEn());
						fileUrl = DocumentMediaUtil.generateURL(fileId, true);
					}

				} else {
					// in Indonesian
					title = mail.getTitleIn();
					description = mail.getDescriptionIn();

					if (Validator.isNotNull(mail.getFilesIn())) {
						status = true;

						long fileId = Long.parseLong(mail.getFilesIn());
						// status is true at this point, so both branches pass true to generateURL.
						fileUrl = DocumentMediaUtil.generateURL(fileId, status);
					}
				}
				
				String action = "UPDATE";
				
				mail.setModifiedBy(user.getUserId());
				mail.setModifiedDate(new Date());
				// Set to 1 on every view, so even a mail that is already read gets a new modified
				// date and an audit entry.
				mail.setFlag(flag);
				MailboxLocalServiceUtil.updateMailbox(mail);
				// Cleared on the entity after updateMailbox, so the audit call below receives it
				// without the description bodies; the view uses the strings copied earlier.
				mail.setDescriptionEn(null);
				mail.setDescriptionIn(null);
				
				AuditTrailLocalServiceUtil.saveAuditTrail(renderRequest, Mailbox.class.getSimpleName(),
						String.valueOf(mail.getPrimaryKey()), mail,action);

				// set attribute value to display in ui
				renderRequest.setAttribute("title", title);
				renderRequest.setAttribute("description", description);
				renderRequest.setAttribute("fileUrl", fileUrl);
				renderRequest.setAttribute("status", status);
			}
		} catch (Exception e) {
			// Unlike the other portlets, the stack trace is logged too.
			log.error("Error while rendering Dasboard Mail detail ui page: " + e.getMessage(), e);
		}

		super.render(renderRequest, renderResponse);
	}

}
