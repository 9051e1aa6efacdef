/*
 * Saves a mailbox message in two languages for one or more recipients. The request must come from
 * an Administrator and carry a valid CSRF token, otherwise the response renders /error.jsp and
 * nothing is saved. A false or missing "xssPass" flag is turned into a localized exception, which
 * the same catch block handles as a failed save. Each recipient row resolves a user by screen name
 * and creates a new Mailbox, or loads the one given by "id", fills it with the titles,
 * descriptions and any uploaded attachment ids, persists it and records an audit trail entry.
 */
package web.amfscp.notifikasi.action;

import api.common.amfscp.util.CSRFValidationUtil;
import api.common.amfscp.util.DocumentMediaUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.language.LanguageUtil;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.portlet.bridges.mvc.BaseMVCActionCommand;
import com.liferay.portal.kernel.portlet.bridges.mvc.MVCActionCommand;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.service.ServiceContextFactory;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;
import com.liferay.portal.kernel.servlet.SessionErrors;
import com.liferay.portal.kernel.servlet.SessionMessages;
import com.liferay.portal.kernel.theme.ThemeDisplay;
import com.liferay.portal.kernel.upload.UploadPortletRequest;
import com.liferay.portal.kernel.util.JavaConstants;
import com.liferay.portal.kernel.util.ParamUtil;
import com.liferay.portal.kernel.util.PortalUtil;
import com.liferay.portal.kernel.util.Validator;
import com.liferay.portal.kernel.util.WebKeys;

import java.io.File;
import java.util.Date;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.PortletConfig;

import org.osgi.service.component.annotations.Component;

import svc.amfscp.audittrail.service.AuditTrailLocalServiceUtil;
import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;

@Component(
	    immediate = true,
	    property = {
	        "mvc.command.name=createMail",
	        "javax.portlet.name=web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet"
	    },
	    service = MVCActionCommand.class
	)
public class MailCreateAction extends BaseMVCActionCommand{

	private Log log = LogFactoryUtil.getLog(getClass());
	@Override
	protected void doProcessAction(ActionRequest actionRequest, ActionResponse actionResponse) throws Exception {
		
		// This call sits outside the try block, so a failure here escapes the method instead of
		// producing the "failed-save-notifikasi" error.
		UploadPortletRequest uploadPortletRequest = PortalUtil.getUploadPortletRequest(actionRequest);
		try {
			ThemeDisplay themeDisplay = (ThemeDisplay)actionRequest.getAttribute(WebKeys.THEME_DISPLAY);
			User user = themeDisplay.getUser();
			boolean isAuthorized = actionRequest.isUserInRole("Administrator");
			boolean validCSRF = CSRFValidationUtil.isValid(actionRequest);
			// ParamUtil.getBoolean defaults to false, so a request without this parameter is
			// rejected at the check below.
			boolean xssPass = ParamUtil.getBoolean(actionRequest, "xssPass");
			if (isAuthorized == false || validCSRF == false) {

				log.error("parameter submit action - isAuthorized : " + isAuthorized + " | validCSRF : " + validCSRF);
				actionResponse.getRenderParameters().setValue("mvcPath", "/error.jsp");
				return;
			}
			

			if(!xssPass) {
				PortletConfig portletConfig = (PortletConfig) actionRequest.getAttribute(JavaConstants.JAVAX_PORTLET_CONFIG);
				String msg = LanguageUtil.format(
						portletConfig.getResourceBundle(themeDisplay.getLocale()), 
						"xss-validation-not-pass",xssPass );
				throw new Exception(msg);
			}
			Mailbox mail = null;
			// The uploads are read once, but the attachment is stored inside the loop, so each
			// saved recipient row gets its own file entry of the same file.
			String srcFileIn = uploadPortletRequest.getFileName("uploadUrl");
			File fileIn = uploadPortletRequest.getFile("uploadUrl");
			String srcFileEn = uploadPortletRequest.getFileName("uploadUrlEn");
			File fileEn = uploadPortletRequest.getFile("uploadUrlEn");
			int[] indexUser = ParamUtil.getIntegerValues(actionRequest, "rowIndexUserMail", new int[0]);
			// An empty index array is replaced by {0}, so the loop still runs once: it reads
			// "username0" and falls back to "username".
			if(indexUser.length == 0) {
				indexUser = new int[1];
			}
			
			
			String action = "CREATE";
			Integer flag = 0;
			for(int i : indexUser) {
				// With no "id" this is 0 on every pass, so each recipient gets a new record. With
				// a positive id, every row loads and rewrites that same record, and the last
				// resolved user ends up as its receiver.
				long mailId = ParamUtil.getLong(actionRequest, "id");
				String userName = ParamUtil.getString(actionRequest, "username"+i);
				if(userName == null || userName.isEmpty()) {
					  userName = ParamUtil.getString(actionRequest, "username");
				}

				User receiver = UserLocalServiceUtil.getUserByScreenName(themeDisplay.getCompanyId(), userName);
				// Rows whose lookup returns null are skipped without any error.
				if(receiver != null) {
					String sender = "Administrator";
					
					
					String titleIn = ParamUtil.getString(actionRequest, "titleIn");
					String descIn = ParamUtil.getString(actionRequest, "descriptionIn");
					String titleEn = ParamUtil.getString(actionRequest, "titleEn");
					String descEn = ParamUtil.getString(actionRequest, "descriptionEn");
					
				
					
					
					if (mailId > 0)
					{
						mail = MailboxLocalServiceUtil.getMailbox(mailId);
						action = "UPDATE";
					} else {
						// The counter is keyed on the Notifikasi class name, so mailbox ids and
						// notification ids come from one shared sequence.
						mailId = CounterLocalServiceUtil.increment(Notifikasi.class.getName());
						mail = MailboxLocalServiceUtil.createMailbox(mailId);
						// Group, company, creator and create date are set only for new records, so
						// an update keeps the original values.
						mail.setGroupId(themeDisplay.getScopeGroupId());
						mail.setCompanyId(themeDisplay.getCompanyId());
						mail.setCreatedBy(user.getUserId());
						mail.setCreateDate(new Date());
					}
					
					// A file is stored only when a file name was submitted. Otherwise FilesIn
					// keeps its previous value on update, and the same rule applies to FilesEn
					// below.
					if(Validator.isNotNull(srcFileIn)) {

						String nameFolder = "Notifikasi";
						ServiceContext context = ServiceContextFactory.getInstance(Mailbox.class.getName(),actionRequest);
						FileEntry files = DocumentMediaUtil.addFileToFolder(fileIn, srcFileIn, nameFolder, true, context);
						// The document library file entry id is stored as a string, not the file
						// itself.
						mail.setFilesIn(String.valueOf(files.getFileEntryId()));
					}
					if(Validator.isNotNull(srcFileEn)) {

						String nameFolder = "Notifikasi";
						ServiceContext context = ServiceContextFactory.getInstance(Mailbox.class.getName(),actionRequest);
						FileEntry files = DocumentMediaUtil.addFileToFolder(fileEn, srcFileEn, nameFolder, true, context);
						mail.setFilesEn(String.valueOf(files.getFileEntryId()));
					}
					mail.setModifiedBy(user.getUserId());
					mail.setModifiedDate(new Date());
					mail.setUserId(receiver.getUserId());
					mail.setSender(sender);
					mail.setTitleIn(titleIn);
					mail.setTitleEn(titleEn);
					mail.setDescriptionIn(descIn);
					mail.setDescriptionEn(descEn);
					// The flag is reset to 0 on every save, including updates.
					mail.setFlag(flag);
					// The returned entity is kept so that the audit entry records the persisted
					// state and its primary key.
					mail = MailboxLocalServiceUtil.updateMailbox(mail);
					AuditTrailLocalServiceUtil.saveAuditTrail(actionRequest, Mailbox.class.getSimpleName(), String.valueOf(mail.getPrimaryKey()), mail, action);
				}
				
			}
			
			// This success message is added even when every row was skipped because no user was
			// found.
			SessionMessages.add(actionRequest, "success-save-notifikasi");

			
		}catch(Exception e) {
			log.error("Error while save mail: "+e.getMessage());
			SessionErrors.add(actionRequest, "failed-save-notifikasi");

		}
		
	}

}
