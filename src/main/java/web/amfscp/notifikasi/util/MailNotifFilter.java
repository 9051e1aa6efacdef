/*
 * Tests whether a list holds a mailbox entry or notification with the given id, comparing the long
 * ids by value.
 */
package web.amfscp.notifikasi.util;

import java.util.List;

import svc.amfscp.notifikasi.model.Mailbox;
import svc.amfscp.notifikasi.model.Notifikasi;

public class MailNotifFilter {
	public static boolean containsMailId(final List<Mailbox> list, final long mailId) {
		return list.stream().anyMatch(o -> o.getMailId() == mailId);
	}

	public static boolean containsNotifId(final List<Notifikasi> list, final long notifId) {
		return list.stream().anyMatch(o -> o.getNotifId() == notifId);
	}
}
