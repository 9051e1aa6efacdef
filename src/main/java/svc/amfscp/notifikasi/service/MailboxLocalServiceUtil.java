/*
 * Static mail service over one AmfscpPersistence for the AMFSCP_Mailbox table, whose own columns
 * are sender, filesIn and filesEn, with mailId as the key. createMailbox builds an unsaved model,
 * updateMailbox inserts it or updates its row, and both lists come back in mailId order.
 */
package svc.amfscp.notifikasi.service;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.ListUtil;

import java.util.List;

import svc.amfscp.notifikasi.model.Mailbox;

/**
 * The mail of the internal mailbox, kept in the portal's database.
 */
public class MailboxLocalServiceUtil {

	/**
	 * Returns a new mail with the primary key; updateMailbox stores it.
	 */
	public static Mailbox createMailbox(long mailId) {
		Mailbox mailbox = new Mailbox();

		mailbox.setMailId(mailId);

		return mailbox;
	}

	/**
	 * get throws NoSuchModelException, a PortalException, when no row has the key; the Mailbox
	 * overload deletes without that check.
	 */
	public static Mailbox deleteMailbox(long mailId) throws PortalException {
		return _persistence.remove(_persistence.get(mailId));
	}

	public static Mailbox deleteMailbox(Mailbox mailbox) {
		return _persistence.remove(mailbox);
	}

	/**
	 * Returns null when no mail has the key.
	 */
	public static Mailbox fetchMailbox(long mailId) {
		return _persistence.fetch(mailId);
	}

	public static List<Mailbox> getMailboxs(int start, int end) {
		// Every mail is read and sorted before ListUtil.subList cuts out start to end; the tests
		// pass -1, -1 and get every mail.
		return ListUtil.subList(_persistence.find("order by mailId"), start, end);
	}

	public static List<Mailbox> getMailByUserId(long userId) {
		return _persistence.find("where userId = ? order by mailId", userId);
	}

	public static Mailbox getMailbox(long mailId) throws PortalException {
		return _persistence.get(mailId);
	}

	public static Mailbox updateMailbox(Mailbox mailbox) {
		return _persistence.update(mailbox);
	}

	/**
	 * The column names, the values function and the reader must agree in order, mailId last; the
	 * reader also sets mailId, so models read back keep their key.
	 */
	private static final AmfscpPersistence<Mailbox> _persistence =
		new AmfscpPersistence<>(
			"AMFSCP_Mailbox", Mailbox::new,
			new String[] {"sender", "filesIn", "filesEn", "mailId"},
			mailbox -> new Object[] {
				mailbox.getSender(), mailbox.getFilesIn(), mailbox.getFilesEn(),
				mailbox.getMailId()
			},
			(rs, mailbox) -> {
				mailbox.setSender(rs.getString("sender"));
				mailbox.setFilesIn(rs.getString("filesIn"));
				mailbox.setFilesEn(rs.getString("filesEn"));
				mailbox.setMailId(rs.getLong("mailId"));
			});

}
