-- Schema (H2 in Oracle mode stands in for Oracle). Installed by SchemaInstaller, statements end with ';'.
-- Each area appends its tables in its own block.

-- common/util LogUploader, ManualLogUploader: upload of SMTP log lines
CREATE TABLE NVLOGSMTP (
	SENDTIME	VARCHAR(20),
	TID		VARCHAR(50),
	EMAIL		VARCHAR(100),
	KEY		VARCHAR(100),
	CODE		VARCHAR(10),
	MESG		VARCHAR(500)
);

-- sw/tms TMS: queue of send job reports (ServiceDb writes a row per report, ServiceManager polls them)
CREATE TABLE NVSVCTRANS (
	SERVER_ID	VARCHAR(20),
	T_ID		VARCHAR(30),
	CREATE_TM	VARCHAR(17),
	PROC_YN		VARCHAR(1) DEFAULT 'N'
);
