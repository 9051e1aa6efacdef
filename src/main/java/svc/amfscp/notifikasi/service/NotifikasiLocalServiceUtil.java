/*
 * Static notification service over one AmfscpPersistence for the AMFSCP_Notifikasi table, whose
 * only own column is the key notifId. createNotifikasi builds an unsaved model, updateNotifikasi
 * inserts it or updates its row, and both lists come back in notifId order.
 */
package svc.amfscp.notifikasi.service;

import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.util.ListUtil;

import java.util.List;

import svc.amfscp.notifikasi.model.Notifikasi;

/**
 * The notifications of the portal's users, kept in the portal's database.
 */
public class NotifikasiLocalServiceUtil {

	/**
	 * Returns a new notification with the primary key; updateNotifikasi stores it.
	 */
	public static Notifikasi createNotifikasi(long notifId) {
		Notifikasi notifikasi = new Notifikasi();

		notifikasi.setNotifId(notifId);

		return notifikasi;
	}

	/**
	 * Looks the row up first, so a missing key throws NoSuchModelException instead of deleting
	 * nothing.
	 */
	public static Notifikasi deleteNotifikasi(long notifId)
		throws PortalException {

		return _persistence.remove(_persistence.get(notifId));
	}

	public static Notifikasi deleteNotifikasi(Notifikasi notifikasi) {
		return _persistence.remove(notifikasi);
	}

	public static Notifikasi getNotifikasi(long notifId) throws PortalException {
		return _persistence.get(notifId);
	}

	public static List<Notifikasi> getNotifikasis(int start, int end) {
		// Every notification is read and sorted before ListUtil.subList cuts it; the tests pass
		// -1, -1 and get all of them.
		return ListUtil.subList(
			_persistence.find("order by notifId"), start, end);
	}

	public static List<Notifikasi> getNotifByUserId(long userId) {
		return _persistence.find("where userId = ? order by notifId", userId);
	}

	public static Notifikasi updateNotifikasi(Notifikasi notifikasi) {
		return _persistence.update(notifikasi);
	}

	/**
	 * The notification adds only its key to the shared columns, so the values function and the
	 * reader each handle notifId alone.
	 */
	private static final AmfscpPersistence<Notifikasi> _persistence =
		new AmfscpPersistence<>(
			"AMFSCP_Notifikasi", Notifikasi::new, new String[] {"notifId"},
			notifikasi -> new Object[] {notifikasi.getNotifId()},
			(rs, notifikasi) -> notifikasi.setNotifId(rs.getLong("notifId")));

}
