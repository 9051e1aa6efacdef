/*
 * A notification: the shared fields plus notifId, its primary key.
 */
package svc.amfscp.notifikasi.model;

public class Notifikasi extends AmfscpBaseModel {

	@Override
	public long getPrimaryKey() {
		return _notifId;
	}

	public long getNotifId() {
		return _notifId;
	}

	public void setNotifId(long notifId) {
		_notifId = notifId;
	}

	private long _notifId;

}
