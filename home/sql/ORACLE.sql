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
