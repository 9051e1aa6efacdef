package svc.amfscp.notifikasi.model;

/**
 * A mail of the internal mailbox. filesIn and filesEn hold the file entry ids of the attachments
 * as text; mailDetailUrl is set by the portlets for the view and is not stored.
 */
public class Mailbox extends AmfscpBaseModel {

	@Override
	public long getPrimaryKey() {
		return _mailId;
	}

	public long getMailId() {
		return _mailId;
	}

	public void setMailId(long mailId) {
		_mailId = mailId;
	}

	public String getSender() {
		return _sender;
	}

	public void setSender(String sender) {
		_sender = sender;
	}

	public String getFilesIn() {
		return _filesIn;
	}

	public void setFilesIn(String filesIn) {
		_filesIn = filesIn;
	}

	public String getFilesEn() {
		return _filesEn;
	}

	public void setFilesEn(String filesEn) {
		_filesEn = filesEn;
	}

	public String getMailDetailUrl() {
		return _mailDetailUrl;
	}

	public void setMailDetailUrl(String mailDetailUrl) {
		_mailDetailUrl = mailDetailUrl;
	}

	private long _mailId;
	private String _sender;
	private String _filesIn;
	private String _filesEn;
	private String _mailDetailUrl;

}
