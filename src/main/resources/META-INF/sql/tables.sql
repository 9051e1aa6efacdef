create table if not exists AMFSCP_Notifikasi (
	notifId BIGINT not null primary key,
	groupId BIGINT,
	companyId BIGINT,
	userId BIGINT,
	titleIn VARCHAR(255),
	titleEn VARCHAR(255),
	descriptionIn VARCHAR(4000),
	descriptionEn VARCHAR(4000),
	flag INTEGER,
	createdBy BIGINT,
	createDate TIMESTAMP null,
	modifiedBy BIGINT,
	modifiedDate TIMESTAMP null
);

create table if not exists AMFSCP_Mailbox (
	mailId BIGINT not null primary key,
	groupId BIGINT,
	companyId BIGINT,
	userId BIGINT,
	titleIn VARCHAR(255),
	titleEn VARCHAR(255),
	descriptionIn VARCHAR(4000),
	descriptionEn VARCHAR(4000),
	flag INTEGER,
	createdBy BIGINT,
	createDate TIMESTAMP null,
	modifiedBy BIGINT,
	modifiedDate TIMESTAMP null,
	sender VARCHAR(75),
	filesIn VARCHAR(75),
	filesEn VARCHAR(75)
);

create table if not exists AMFSCP_AuditTrail (
	auditTrailId BIGINT not null primary key,
	className VARCHAR(255),
	classPK VARCHAR(75),
	action VARCHAR(75),
	userId BIGINT,
	createDate TIMESTAMP null,
	data_ VARCHAR(10000)
);
