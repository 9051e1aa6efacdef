/*
 * Drives the module's portlets through StandInPortal and checks the views, attributes, messages
 * and database rows they leave behind. setUpClass adds three users once, and setUp empties the
 * notification, mail and audit tables before each test, so counts start at zero. _notif and _mail
 * store rows straight through the services, while _sendNotif and _sendMail post admin forms with
 * the administrator's CSRF token. _audits reads the audit records back in insertion order.
 * Parameter values that start with "@" are sent as uploaded files.
 */
package web.amfscp.notifikasi;

import api.common.amfscp.util.DatabaseUtil;

import com.liferay.counter.kernel.service.CounterLocalServiceUtil;
import com.liferay.portal.kernel.service.UserLocalServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInPortal;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.model.Notifikasi;
import svc.amfscp.notifikasi.service.MailboxLocalServiceUtil;
import svc.amfscp.notifikasi.service.NotifikasiLocalServiceUtil;

/**
 * The jobs of the module, each started as the portal starts it, on the stand-in portal.
 */
public class NotifikasiJobsTest {

	@BeforeClass
	public static void setUpClass() throws Exception {
		_portal = new StandInPortal();

		// Only this user's deletes in the admin portlet succeed in the tests below; the other two
		// are refused.
		_portal.addUser("admin", "Admin", Locale.US, true);
		// With the in_ID locale the dashboard reports typeEn false and shows titleIn texts, as
		// testDashboard and testOpenMailHere check.
		_portal.addUser("budi", "Budi", new Locale("in", "ID"), false);
		_portal.addUser("alice", "Alice", Locale.US, false);
	}

	@Before
	public void setUp() {
		// The first update also creates the tables when they are missing, so this runs safely
		// before any test reads them.
		for (String table : List.of("Notifikasi", "Mailbox", "AuditTrail")) {
			DatabaseUtil.update("delete from AMFSCP_" + table);
		}
	}

	@Test
	public void testDashboard() throws Exception {
		_notif("budi", 1);
		_notif("budi", 0);

		long mailId = _mail("budi", 0).getMailId();

		_mail("alice", 0);

		StandInPortal.Result result = _render(_DASHBOARD, "budi");

		Assert.assertEquals("/dashboard/dashboard.jsp", result.view());
		// Notifications with flags 1 and 0 give allNotif 2 and sisaNotif 1; the other user's mail
		// is not counted, so allMail is 1.
		_assertAttributes(
			result, "allNotif", 2, "sisaNotif", 1, "allMail", 1, "sisaMail", 1,
			"allNotifUrl", "/user/guest/notif", "allMailboxUrl",
			"/user/guest/mailbox", "unreadMailboxUrl",
			"/user/guest/mailbox?unread=true", "typeEn", false);
		// Only the caller's mail is listed, and its detail link ends with its mailId.
		Assert.assertEquals(
			"/group/guest/mail-detail?mailId=" + mailId,
			_list(result, "listMb", Mailbox.class).get(0).getMailDetailUrl());
	}

	@Test
	public void testDashboardMail() throws Exception {
		_mail("budi", 1);

		// This mvcRenderCommandName selects the dashboard's mail list, which also shows mail with
		// flag 1.
		StandInPortal.Result result = _render(
			_DASHBOARD, "budi", "mvcRenderCommandName", "dashboardMailrender");

		Assert.assertEquals("/dashboard/das_mail.jsp", result.view());
		Assert.assertEquals(1, _list(result, "listMb", Mailbox.class).size());
	}

	@Test
	public void testDashboardNotifications() throws Exception {
		long notifId = _notif("budi", 0).getNotifId();

		StandInPortal.Result result = _render(
			_DASHBOARD, "budi", "mvcRenderCommandName", "dashboardNotifrender");

		Assert.assertEquals("/dashboard/das_notif.jsp", result.view());
		Assert.assertEquals(1, _list(result, "listNt", Notifikasi.class).size());
		// Opening the notification list sets its flag to 1 and writes one audit record for it.
		_assertRead(NotifikasiLocalServiceUtil.getNotifikasi(notifId).getFlag());
		Assert.assertEquals(1, _audits(notifId).size());
	}

	@Test
	public void testDeleteMail() throws Exception {
		long mailId = _mail("budi", 0).getMailId();

		// A non-admin's delete leaves the mail in place and reports failed-delete-notifikasi, the
		// same key that notification deletes use.
		Assert.assertEquals(
			Set.of("failed-delete-notifikasi"),
			_action(_ADMIN, "deleteMail", "budi", _map("id", String.valueOf(mailId))).errors());

		StandInPortal.Result result = _action(_ADMIN, "deleteMail", "admin", _map("id", String.valueOf(mailId)));

		Assert.assertEquals(Set.of("success-delete-notifikasi"), result.messages());
		Assert.assertNull(MailboxLocalServiceUtil.fetchMailbox(mailId));
		// A second delete of the same id fails because the row is gone.
		Assert.assertEquals(
			Set.of("failed-delete-notifikasi"),
			_action(_ADMIN, "deleteMail", "admin", _map("id", String.valueOf(mailId))).errors());
	}

	@Test
	public void testDeleteNotification() throws Exception {
		long notifId = _notif("budi", 0).getNotifId();

		Assert.assertEquals(
			Set.of("failed-delete-notifikasi"),
			_action(_ADMIN, "deleteNotif", "budi", _map("id", String.valueOf(notifId))).errors());

		StandInPortal.Result result = _action(_ADMIN, "deleteNotif", "admin", _map("id", String.valueOf(notifId)));

		Assert.assertEquals(Set.of("success-delete-notifikasi"), result.messages());
		Assert.assertTrue(NotifikasiLocalServiceUtil.getNotifByUserId(_userId("budi")).isEmpty());
		// No notification has id 0, so this delete fails.
		Assert.assertEquals(
			Set.of("failed-delete-notifikasi"),
			_action(_ADMIN, "deleteNotif", "admin", _map("id", "0")).errors());
	}

	@Test
	public void testDeleteReadMail() throws Exception {
		_mail("alice", 1);

		long unreadMailId = _mail("alice", 0).getMailId();
		long otherMailId = _mail("budi", 1).getMailId();

		// With no parameters, deleteMailDas removes only the caller's mail with flag 1; the
		// caller's unread mail and the other user's read mail stay.
		_action(_DAS_MAIL, "deleteMailDas", "alice", _map());

		Assert.assertEquals(List.of(unreadMailId), _mailIds("alice"));
		Assert.assertEquals(List.of(otherMailId), _mailIds("budi"));
	}

	@Test
	public void testDeleteReadNotifications() throws Exception {
		_notif("alice", 1);

		long unreadNotifId = _notif("alice", 0).getNotifId();

		_action(_DAS_NOTIF, "deleteNotifDas", "alice", _map());

		List<Notifikasi> notifs = NotifikasiLocalServiceUtil.getNotifByUserId(_userId("alice"));

		Assert.assertEquals(1, notifs.size());
		Assert.assertEquals(unreadNotifId, notifs.get(0).getNotifId());
	}

	@Test
	public void testDeleteSelectedMail() throws Exception {
		long mailId = _mail("alice", 0).getMailId();
		long otherMailId = _mail("budi", 0).getMailId();

		// The other user's id in the list is refused: the caller's mail is deleted, the refused id
		// is reported in errorMail as a string, and warn-there-is-failed is set.
		StandInPortal.Result result = _action(
			_DAS_MAIL, "deleteMailSelect", "alice", _map("mailId", mailId + "," + otherMailId));

		Assert.assertTrue(_mailIds("alice").isEmpty());
		Assert.assertEquals(List.of(otherMailId), _mailIds("budi"));
		Assert.assertEquals(Set.of("warn-there-is-failed"), result.errors());
		Assert.assertEquals(List.of(String.valueOf(otherMailId)), result.attributes().get("errorMail"));
		// A list that is not numbers gives failed-delete-mail.
		Assert.assertEquals(
			Set.of("failed-delete-mail"),
			_action(_DAS_MAIL, "deleteMailSelect", "alice", _map("mailId", "x")).errors());
	}

	@Test
	public void testDeleteSelectedNotifications() throws Exception {
		long notifId = _notif("alice", 0).getNotifId();
		long otherNotifId = _notif("budi", 0).getNotifId();

		StandInPortal.Result result = _action(
			_DAS_NOTIF, "deleteNotifSelect", "alice", _map("notifId", notifId + "," + otherNotifId));

		Assert.assertTrue(NotifikasiLocalServiceUtil.getNotifByUserId(_userId("alice")).isEmpty());
		Assert.assertEquals(Set.of("warn-there-is-failed"), result.errors());
		Assert.assertEquals(List.of(String.valueOf(otherNotifId)), result.attributes().get("errorNotif"));
		// The notification portlet reports failed-delete-mail for a list it cannot parse, the same
		// key the mail portlet uses.
		Assert.assertEquals(
			Set.of("failed-delete-mail"),
			_action(_DAS_NOTIF, "deleteNotifSelect", "alice", _map("notifId", "x")).errors());
	}

	@Test
	public void testFlagRules() throws Exception {
		_mail("alice", 2);
		_mail("alice", 1);

		long unreadMailId = _mail("alice", 0).getMailId();

		// Flags 2, 1 and 0 give allMail 3 and sisaMail 2, while the unread list below holds only
		// the flag-0 mail; a user with the US locale gets typeEn true.
		_assertAttributes(_render(_DASHBOARD, "alice"), "allMail", 3, "sisaMail", 2, "typeEn", true);

		StandInPortal.Result result = _render(_DAS_MAIL, "alice", "unread", "true");

		Assert.assertEquals("/dashboard/das_mail.jsp", result.view());

		List<Mailbox> mails = _list(result, "listMb", Mailbox.class);

		Assert.assertEquals(1, mails.size());
		Assert.assertEquals(unreadMailId, mails.get(0).getMailId());
		Assert.assertEquals(
			"/group/guest/mail-detail?mailId=" + unreadMailId,
			mails.get(0).getMailDetailUrl());
		// Without unread, every mail of the user is listed whatever its flag.
		Assert.assertEquals(3, _list(_render(_DAS_MAIL, "alice"), "listMb", Mailbox.class).size());
	}

	@Test
	public void testFormsAndSavesRefused() throws Exception {
		// Each of these four ends in /error.jsp: a non-admin with a valid token, the admin without
		// xssPass, a save with an empty token, and a save by a non-admin.
		Assert.assertEquals(
			"/error.jsp",
			_render(_ADMIN, "budi", "mvcRenderCommandName", "createNotifRender", "authToken", _authToken("budi"), "xssPass", "true").view());
		Assert.assertEquals(
			"/error.jsp",
			_render(_ADMIN, "admin", "mvcRenderCommandName", "createMailRender", "authToken", _authToken("admin")).view());
		Assert.assertEquals(
			"/error.jsp", _sendNotif("username", "budi", "authToken", "").view());
		Assert.assertEquals(
			"/error.jsp",
			_action(_ADMIN, "createMail", "budi", _map(new String[] {"username", "budi", "authToken", _authToken("budi")})).view());
		// xssPass false and an unknown user both end in failed-save-notifikasi, and afterwards
		// neither table has a row.
		Assert.assertEquals(
			Set.of("failed-save-notifikasi"),
			_sendNotif("username", "budi", "xssPass", "false").errors());
		Assert.assertEquals(
			Set.of("failed-save-notifikasi"), _sendMail("username", "nobody").errors());
		Assert.assertTrue(NotifikasiLocalServiceUtil.getNotifikasis(-1, -1).isEmpty());
		Assert.assertTrue(MailboxLocalServiceUtil.getMailboxs(-1, -1).isEmpty());
	}

	@Test
	public void testMailDetail() throws Exception {
		long mailId = _mail("budi", 0).getMailId();

		StandInPortal.Result result = _render(
			_ADMIN, "admin", "mvcRenderCommandName", "mailDetailView", "mailId", String.valueOf(mailId));

		Assert.assertEquals("/admin/detail_mail.jsp", result.view());
		// The admin's detail view shows the owner's full name and the stored titleIn, with
		// isCreate false.
		_assertAttributes(result, "userName", "Budi", "isCreate", false);
		Assert.assertEquals("Laporan", ((Mailbox)result.attributes().get("mail")).getTitleIn());
	}

	@Test
	public void testMailDetailPage() throws Exception {
		// The "@" values name files relative to the working directory; _action sends them as
		// uploads.
		_sendMail("username", "alice", "uploadUrl", "@pom.xml", "uploadUrlEn", "@README.md");

		Mailbox mail = MailboxLocalServiceUtil.getMailByUserId(_userId("alice")).get(0);
		String mailId = String.valueOf(mail.getMailId());

		StandInPortal.Result result = _render(_MAIL_DETAIL, "alice", "mailId", mailId);

		Assert.assertEquals("/dashboard/das_mail_detail.jsp", result.view());
		// The US user gets the titleEn and descriptionEn texts, and fileUrl comes from the
		// uploadUrlEn file.
		_assertAttributes(result, "title", "Report", "description", "See the attachment", "status", true);
		// The pattern has the shape that DocumentMediaUtil.generateURL builds: group, folder,
		// encoded title, uuid.
		Assert.assertTrue(
			((String)result.attributes().get("fileUrl")).matches("/documents/20121/\\d+/README.md/[-0-9a-f]+"));
		_assertRead(MailboxLocalServiceUtil.getMailbox(mail.getMailId()).getFlag());

		// The mail's second audit record, after the one written when it was created, comes from
		// this view.
		String audit = _audits(mail.getMailId()).get(1);

		// The data comes from a TreeMap's toString, sorted by getter name, so descriptionEn
		// directly precedes descriptionIn.
		Assert.assertTrue(audit, audit.contains("descriptionEn=null, descriptionIn=null"));
		Assert.assertTrue(audit, audit.contains("flag=1"));

		// Another user and an unknown id are both redirected to the not-found page and write no
		// audit record, so the count stays at 2.
		Assert.assertEquals(
			"/web/guest/not-found", _render(_MAIL_DETAIL, "budi", "mailId", mailId).redirect());
		Assert.assertEquals(
			"/web/guest/not-found", _render(_MAIL_DETAIL, "alice", "mailId", "999").redirect());
		Assert.assertEquals(2, _audits(mail.getMailId()).size());
	}

	@Test
	public void testMailForm() throws Exception {
		// With a token and xssPass true, the admin gets the empty create form.
		StandInPortal.Result result = _render(
			_ADMIN, "admin", "mvcRenderCommandName", "createMailRender", "authToken", _authToken("admin"), "xssPass", "true");

		Assert.assertEquals("/admin/create_mailbox.jsp", result.view());
		_assertAttributes(result, "isCreate", true, "tabMailbox", true);
		Assert.assertNotNull(result.attributes().get("mail"));
	}

	@Test
	public void testMailList() throws Exception {
		// Only the caller's mail is listed, including mail already at flag 1.
		long mailId = _mail("alice", 1).getMailId();

		_mail("budi", 0);

		StandInPortal.Result result = _render(_DAS_MAIL, "alice");

		List<Mailbox> mails = _list(result, "listMb", Mailbox.class);

		Assert.assertEquals(1, mails.size());
		Assert.assertEquals("/group/guest/mail-detail?mailId=" + mailId, mails.get(0).getMailDetailUrl());
	}

	@Test
	public void testNotificationDetail() throws Exception {
		long notifId = _notif("budi", 0).getNotifId();

		StandInPortal.Result result = _render(
			_ADMIN, "admin", "mvcRenderCommandName", "notifDetailView", "notifId", String.valueOf(notifId));

		Assert.assertEquals("/admin/detail_notif.jsp", result.view());
		_assertAttributes(result, "userName", "Budi");
		Assert.assertEquals("Meeting", ((Notifikasi)result.attributes().get("notif")).getTitleEn());
	}

	@Test
	public void testNotificationForm() throws Exception {
		long notifId = _notif("budi", 0).getNotifId();

		// Passing id opens the existing notification in the form, so isCreate is false and the
		// owner's name is shown.
		StandInPortal.Result result = _render(
			_ADMIN, "admin", "mvcRenderCommandName", "createNotifRender", "id", String.valueOf(notifId),
			"authToken", _authToken("admin"), "xssPass", "true");

		Assert.assertEquals("/admin/create_notif.jsp", result.view());
		_assertAttributes(result, "isCreate", false, "userName", "Budi");
		Assert.assertEquals(notifId, ((Notifikasi)result.attributes().get("notif")).getNotifId());
	}

	@Test
	public void testNotificationList() throws Exception {
		long notifId = _notif("alice", 0).getNotifId();

		_notif("alice", 1);
		_notif("budi", 0);

		StandInPortal.Result result = _render(_DAS_NOTIF, "alice");

		Assert.assertEquals("/dashboard/das_notif.jsp", result.view());
		Assert.assertEquals(2, _list(result, "listNt", Notifikasi.class).size());
		_assertRead(NotifikasiLocalServiceUtil.getNotifikasi(notifId).getFlag());
		// Only the notification with flag 0 is set to read and audited as UPDATE; the one already
		// at flag 1 gets no record.
		Assert.assertEquals(List.of(notifId + " UPDATE"), _audits());
	}

	@Test
	public void testOpenMailHere() throws Exception {
		Mailbox mail = _mail("budi", 0);

		StandInPortal.Result result = _render(
			_DAS_MAIL, "alice", "mvcRenderCommandName", "dashboardMailDetailrender", "id",
			String.valueOf(mail.getMailId()));

		Assert.assertEquals("/dashboard/das_mail_detail.jsp", result.view());
		// A user who doesn't own the mail gets no title and status false, and the mail's flag
		// stays 0.
		_assertAttributes(result, "title", null, "status", false);
		Assert.assertEquals(0, (int)MailboxLocalServiceUtil.getMailbox(mail.getMailId()).getFlag());

		result = _render(
			_DAS_MAIL, "budi", "mvcRenderCommandName", "dashboardMailDetailrender", "id",
			String.valueOf(mail.getMailId()));

		// The owner with the in_ID locale gets the titleIn and descriptionIn texts; this view sets
		// the flag to 1 and writes one UPDATE record.
		_assertAttributes(result, "title", "Laporan", "description", "Lihat lampiran");
		_assertRead(MailboxLocalServiceUtil.getMailbox(mail.getMailId()).getFlag());
		Assert.assertEquals(List.of(mail.getMailId() + " UPDATE"), _audits());
	}

	@Test
	public void testOverview() throws Exception {
		_notif("budi", 0);
		_sendMail("username", "alice", "uploadUrl", "@pom.xml");

		StandInPortal.Result result = _render(_ADMIN, "admin");

		Assert.assertEquals("/view.jsp", result.view());
		_assertAttributes(result, "isAdmin", true, "tabNotif", true, "tabMailbox", false, "locale", "en_US");
		Assert.assertNotNull(result.attributes().get("authToken"));
		Assert.assertEquals("Budi", _list(result, "listNt", Notifikasi.class).get(0).getUserFullName());

		Mailbox mail = _list(result, "listMb", Mailbox.class).get(0);

		Assert.assertEquals("Alice", mail.getUserFullName());
		// uploadUrl alone fills filesIn with a download path and leaves filesEn null.
		Assert.assertTrue(mail.getFilesIn(), mail.getFilesIn().matches("/documents/20121/\\d+/pom.xml/[-0-9a-f]+"));
		Assert.assertNull(mail.getFilesEn());
	}

	@Test
	public void testSendMail() throws Exception {
		// rowIndexUserMail "0,1" selects username0 and username1, so one mail is stored for each
		// of the two users.
		StandInPortal.Result result = _sendMail(
			"rowIndexUserMail", "0,1", "username0", "budi", "username1", "alice", "uploadUrl", "@pom.xml");

		Assert.assertEquals(Set.of("success-save-notifikasi"), result.messages());

		Mailbox budiMail = MailboxLocalServiceUtil.getMailByUserId(_userId("budi")).get(0);
		Mailbox aliceMail = MailboxLocalServiceUtil.getMailByUserId(_userId("alice")).get(0);

		Assert.assertEquals("Administrator", budiMail.getSender());
		Assert.assertEquals("Report", aliceMail.getTitleEn());
		Assert.assertEquals(0, (int)aliceMail.getFlag());
		// Each user's mail gets its own stored copy of the upload, so the two filesIn paths
		// differ.
		Assert.assertNotEquals(budiMail.getFilesIn(), aliceMail.getFilesIn());
		Assert.assertNull(aliceMail.getFilesEn());
		// Each stored mail writes one audit record.
		Assert.assertEquals(2, _audits().size());
	}

	@Test
	public void testSendNotification() throws Exception {
		StandInPortal.Result result = _sendNotif("username", "budi");

		Assert.assertEquals(Set.of("success-save-notifikasi"), result.messages());
		Assert.assertEquals("/view.jsp", result.view());

		Notifikasi notif = NotifikasiLocalServiceUtil.getNotifByUserId(_userId("budi")).get(0);

		Assert.assertEquals("Rapat", notif.getTitleIn());
		Assert.assertEquals("Meeting", notif.getTitleEn());
		Assert.assertEquals("Rapat besok", notif.getDescriptionIn());
		Assert.assertEquals("Meeting tomorrow", notif.getDescriptionEn());
		Assert.assertEquals(0, (int)notif.getFlag());
		Assert.assertEquals(List.of(notif.getNotifId() + " CREATE"), _audits());

		_sendNotif("rowIndexUserNotif", "0,1", "username0", "budi", "username1", "alice");

		Assert.assertEquals(2, NotifikasiLocalServiceUtil.getNotifByUserId(_userId("budi")).size());
		Assert.assertEquals(1, NotifikasiLocalServiceUtil.getNotifByUserId(_userId("alice")).size());

		// With id, the save updates that notification: its title and owner change, no row is
		// added, and the fourth audit record is an UPDATE.
		_sendNotif("username", "alice", "id", String.valueOf(notif.getNotifId()), "titleEn", "Moved");

		notif = NotifikasiLocalServiceUtil.getNotifikasi(notif.getNotifId());

		Assert.assertEquals("Moved", notif.getTitleEn());
		Assert.assertEquals(_userId("alice"), notif.getUserId());
		Assert.assertEquals(3, NotifikasiLocalServiceUtil.getNotifikasis(-1, -1).size());
		Assert.assertEquals(notif.getNotifId() + " UPDATE", _audits().get(3));
	}

	private static StandInPortal.Result _action(
			String portletName, String actionName, String screenName, Map<String, String> parameters)
		throws Exception {

		Map<String, File> files = new HashMap<>();

		// Each "@" value becomes a File of the path after the "@"; put returns null for a new key,
		// so that entry is removed from parameters. The caller's map is changed.
		parameters.entrySet().removeIf(
			entry -> entry.getValue().startsWith("@") &&
				(files.put(entry.getKey(), new File(entry.getValue().substring(1))) == null));

		return _portal.action(portletName, actionName, screenName, parameters, files);
	}

	private static void _assertAttributes(StandInPortal.Result result, Object... expected) {
		// expected alternates name and value; the name is also the assertion message, and an odd
		// length throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < expected.length; i += 2) {
			Assert.assertEquals(
				String.valueOf(expected[i]), expected[i + 1], result.attributes().get(expected[i]));
		}
	}

	private static void _assertRead(Integer flag) {
		Assert.assertEquals(Integer.valueOf(1), flag);
	}

	/**
	 * Returns the audit records as primary key and action, or the data of those of the primary key.
	 */
	private static List<String> _audits(long... classPK) {
		// classPK is stored as text, so the key is bound as a String; without a key, each record
		// reads as "classPK action", for example "42 CREATE".
		if (classPK.length > 0) {
			return DatabaseUtil.query(
				"select data_ from AMFSCP_AuditTrail where classPK = ? order by auditTrailId", rs -> rs.getString(1),
				String.valueOf(classPK[0]));
		}

		return DatabaseUtil.query(
			"select classPK, action from AMFSCP_AuditTrail order by auditTrailId",
			rs -> rs.getString(1) + " " + rs.getString(2));
	}

	/**
	 * Returns the CSRF token that the overview gives the user.
	 */
	private static String _authToken(String screenName) throws Exception {
		return (String)_render(_ADMIN, screenName).attributes().get("authToken");
	}

	private static <T> List<T> _list(StandInPortal.Result result, String name, Class<T> clazz) {
		List<T> list = new ArrayList<>();

		// An item of another type throws ClassCastException, which fails the test.
		for (Object item : (List<?>)result.attributes().get(name)) {
			list.add(clazz.cast(item));
		}

		return list;
	}

	private static Mailbox _mail(String screenName, Integer flag) throws Exception {
		// Mail ids come from the same named counter that _notif uses, so mail and notification ids
		// are drawn from one sequence.
		Mailbox mail = MailboxLocalServiceUtil.createMailbox(
			CounterLocalServiceUtil.increment(Notifikasi.class.getName()));

		mail.setUserId(_userId(screenName));
		mail.setTitleIn("Laporan");
		mail.setDescriptionIn("Lihat lampiran");
		mail.setFlag(flag);

		// Stored through the service, with no audit record, so _audits() shows only records
		// written by the portlets.
		return MailboxLocalServiceUtil.updateMailbox(mail);
	}

	private static List<Long> _mailIds(String screenName) throws Exception {
		List<Long> mailIds = new ArrayList<>();

		for (Mailbox mail : MailboxLocalServiceUtil.getMailByUserId(_userId(screenName))) {
			mailIds.add(mail.getMailId());
		}

		return mailIds;
	}

	/**
	 * Returns the parameters of a save: the administrator's token, the form's XSS flag and texts, then the
	 * given parameters.
	 */
	private static Map<String, String> _map(String[] parameters, String... texts) throws Exception {
		// The texts and then the parameters are put after the token and xssPass, so a test can
		// override either, as the empty authToken and xssPass false cases do.
		Map<String, String> map = _map("authToken", _authToken("admin"), "xssPass", "true");

		map.putAll(_map(texts));
		map.putAll(_map(parameters));

		return map;
	}

	private static Map<String, String> _map(String... parameters) {
		Map<String, String> map = new LinkedHashMap<>();

		// parameters alternate name and value; an odd length throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < parameters.length; i += 2) {
			map.put(parameters[i], parameters[i + 1]);
		}

		return map;
	}

	private static Notifikasi _notif(String screenName, Integer flag) throws Exception {
		Notifikasi notif = NotifikasiLocalServiceUtil.createNotifikasi(
			CounterLocalServiceUtil.increment(Notifikasi.class.getName()));

		notif.setUserId(_userId(screenName));
		notif.setTitleEn("Meeting");
		notif.setFlag(flag);

		return NotifikasiLocalServiceUtil.updateNotifikasi(notif);
	}

	private static StandInPortal.Result _render(String portletName, String screenName, String... parameters)
		throws Exception {

		return _portal.render(portletName, screenName, _map(parameters));
	}

	private static StandInPortal.Result _sendMail(String... parameters) throws Exception {
		return _action(
			_ADMIN, "createMail", "admin",
			_map(parameters, "titleIn", "Laporan", "titleEn", "Report", "descriptionIn", "Lihat lampiran",
				"descriptionEn", "See the attachment"));
	}

	private static StandInPortal.Result _sendNotif(String... parameters) throws Exception {
		return _action(
			_ADMIN, "createNotif", "admin",
			_map(parameters, "titleIn", "Rapat", "titleEn", "Meeting", "descriptionIn", "Rapat besok",
				"descriptionEn", "Meeting tomorrow"));
	}

	private static long _userId(String screenName) throws Exception {
		return UserLocalServiceUtil.getUserByScreenName(StandInPortal.COMPANY_ID, screenName).getUserId();
	}

	private static final String _ADMIN = "web_amfscp_notifikasi_AmfscpNotifikasiWebPortlet";

	private static final String _DAS_MAIL = "web_amfscp_dasmail_AmfscpDasMailWebPortlet";

	private static final String _DAS_NOTIF = "web_amfscp_dasnotif_AmfscpDasNotifWebPortlet";

	private static final String _DASHBOARD = "web_amfscp_dasboardnotifmail_AmfscpDasboardNotifmailWebPortlet";

	private static final String _MAIL_DETAIL = "web_amfscp_maildetail_AmfscpMailDetailWebPortlet";

	private static StandInPortal _portal;

}
