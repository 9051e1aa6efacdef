/*
 * Holds the fields that the notification and mail models share, as plain getters and setters with
 * no checks. AmfscpPersistence writes and reads twelve of these fields in a fixed column order for
 * both tables. AuditTrailLocalServiceUtil records the value of every public getter without
 * parameters, so any getter added here also appears in each audit record.
 */
package svc.amfscp.notifikasi.model;

import java.util.Date;

/**
 * Fields that a notification and a mail share. userFullName is set by the portlets for the view
 * and is not stored.
 */
public abstract class AmfscpBaseModel {

	/**
	 * Each subclass returns its own id field; AmfscpPersistence.remove uses it to pick the row to
	 * delete.
	 */
	public abstract long getPrimaryKey();

	public long getGroupId() {
		return _groupId;
	}

	public void setGroupId(long groupId) {
		_groupId = groupId;
	}

	public long getCompanyId() {
		return _companyId;
	}

	public void setCompanyId(long companyId) {
		_companyId = companyId;
	}

	public long getUserId() {
		return _userId;
	}

	public void setUserId(long userId) {
		_userId = userId;
	}

	public String getTitleIn() {
		return _titleIn;
	}

	public void setTitleIn(String titleIn) {
		_titleIn = titleIn;
	}

	public String getTitleEn() {
		return _titleEn;
	}

	public void setTitleEn(String titleEn) {
		_titleEn = titleEn;
	}

	public String getDescriptionIn() {
		return _descriptionIn;
	}

	public void setDescriptionIn(String descriptionIn) {
		_descriptionIn = descriptionIn;
	}

	public String getDescriptionEn() {
		return _descriptionEn;
	}

	public void setDescriptionEn(String descriptionEn) {
		_descriptionEn = descriptionEn;
	}

	/**
	 * An Integer rather than an int, so that a SQL NULL read back stays null. The tests expect 0
	 * on a new item and 1 once its own user has viewed it.
	 */
	public Integer getFlag() {
		return _flag;
	}

	public void setFlag(Integer flag) {
		_flag = flag;
	}

	public long getCreatedBy() {
		return _createdBy;
	}

	public void setCreatedBy(long createdBy) {
		_createdBy = createdBy;
	}

	public Date getCreateDate() {
		return _createDate;
	}

	public void setCreateDate(Date createDate) {
		_createDate = createDate;
	}

	public long getModifiedBy() {
		return _modifiedBy;
	}

	public void setModifiedBy(long modifiedBy) {
		_modifiedBy = modifiedBy;
	}

	public Date getModifiedDate() {
		return _modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		_modifiedDate = modifiedDate;
	}

	public String getUserFullName() {
		return _userFullName;
	}

	public void setUserFullName(String userFullName) {
		_userFullName = userFullName;
	}

	private long _groupId;
	private long _companyId;
	private long _userId;
	private String _titleIn;
	private String _titleEn;
	private String _descriptionIn;
	private String _descriptionEn;
	private Integer _flag;
	private long _createdBy;
	private Date _createDate;
	private long _modifiedBy;
	private Date _modifiedDate;
	private String _userFullName;

}
