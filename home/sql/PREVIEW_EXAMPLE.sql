-- Example rows for the mail preview (README "Mail preview"): e-care 23 mails customer 229024 of
-- TARGET_CUSTOMER, as PreView.main asks. Load into the installed database with org.h2.tools.RunScript.
INSERT INTO NVDBINFO (DBINFO_SEQ, DBKIND, DRIVER_NM, DRIVER_DSN, DBUSER_ID, DBPASSWORD, DECODING) VALUES (23, 'ORACLE', 'org.h2.Driver', 'jdbc:h2:./home/db/wiseu;MODE=Oracle;NON_KEYWORDS=KEY;AUTO_SERVER=TRUE', 'wiseu', 'wiseu', '');
INSERT INTO TARGET_CUSTOMER VALUES ('229024', '홍길동', 'hong@example.com', 'GOLD', DATE '2006-06-03');
INSERT INTO NVSEGMENT (SEGMENT_NO, DBINFO_SEQ, SQLHEAD) VALUES (23, 23, 'SELECT CUST_ID, CUST_NM, EMAIL, GRADE FROM TARGET_CUSTOMER');
INSERT INTO NVSEMANTIC (SEGMENT_NO, FIELD_SEQ, FIELD_NM, FIELD_DESC, FIELD_KEY) VALUES (23, 1, 'CUST_ID', '고객아이디', 'K');
INSERT INTO NVSEMANTIC (SEGMENT_NO, FIELD_SEQ, FIELD_NM, FIELD_DESC, FIELD_KEY) VALUES (23, 2, 'CUST_NM', '고객명', 'N');
INSERT INTO NVSEMANTIC (SEGMENT_NO, FIELD_SEQ, FIELD_NM, FIELD_DESC, FIELD_KEY) VALUES (23, 3, 'EMAIL', '고객이메일', 'E');
INSERT INTO NVECAREMSG VALUES (23, '등급 안내', 23, 'admin', 'I', 'M', 'return@example.com', '예제몰', 'shop@example.com', '0200000000', '고객', 1, 'E', 'R', 'R', '20060603', '090000');
INSERT INTO NVECMSGHANDLER VALUES (23, '// message handler');
INSERT INTO NVECARETEMPLATE VALUES (23, NULL, '<html><head><title><%CUST_NM%>님의 등급 안내</title></head><body><%CUST_NM%>님의 등급은 <%GRADE%>입니다.</body></html>');
