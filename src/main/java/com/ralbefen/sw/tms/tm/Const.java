package com.ralbefen.sw.tms.tm;

/**
 * 각종 상수 클래스<br>
 * <pre>
 * 97 ALT
 * 98 EMC
 * 99 TM
 * </pre>
 *
 */
public class Const {
    /** 메일어셈블러 버전 */
    public static final String VERSION    = "8.0.0";
    /** 발송방식 - 테스트메일 */
    public static final String TEST_SEND  = "T";
	/** 발송방식 - 실발송 */
    public static final String REAL_SEND  = "R";
	/** 웹/에이전트 구분  - 스케줄 발송 */
    public static final String SCHEDULE = "S";
    /** 웹/에이전트 구분  -  즉시 발송 */
    public static final String NSCHEDULE = "I";
    /** 실시간/대량 구분  - 실시간 */
    public static final String REALTIME = "R";
    /** 실시간/대량 구분 - 대량 */
    public static final String NREALTIME = "N";
    /** 줄바꿈 문자 (CR LF) */
    public static final String LINE_FEED = "\r\n";

    /** 전달 이메일 발송 고유 ID */
	public static String _EM = "em";
	/** 전달 이메일 발송 고유 ID */
	public static String _EC = "ec";

    /**
     * 서비스 상태 - 서비스 준비 (TMS에서 사용)
     */
    public static final String SERVICE_READY        = "R";
    /**
     * 서비스 상태 - 작업중 (TMS에서 사용)
     */
    public static final String SERVICE_WORK     = "W";
    /**
     * 서비스 상태 - 작업종료 (TMS에서 사용)
     */
    public static final String SERVICE_END      = "E";
    /**
     * 서비스 상태 - 오류(ERROR) (TMS에서 사용)
     */
    public static final String SERVICE_ERROR    = "O";
    /**
     * 서비스 상태 - 중지상태, Agent 에서 변경(START 상태 -> PAUSE) (TMS에서 사용)
     */
    public static final String SERVICE_SUSPEND      = "S";
    /**
     * 서비스 상태 - 취소 (TMS에서 사용)
     */
    public static final String SERVICE_STOP      = "T";
    /**
     * 서비스 상태 - 폐기
     */
    public static final String SERVICE_DIVIDE_SUSPEND      = "V";
    /**
     * 서비스 상태 - 바이러스 템플릿 체크 실패
     */
    public static final String SERVICE_VIRUSCHECKFAIL      = "X";
    /**
     * 서비스 상태 - 바이러스 template 검출 실패
     */
    public static final String SERVICE_VIRUSTEMPLATE      = "Y";
    /**
     * 서비스 상태 - 바이러스 파일 오류
     */
    public static final String SERVICE_VIRUSFILE      = "Z";

    /**
     * RFS 모듈 동작 모드 SERVER. <br>
     *
     */
    public static final String RFS_SERVER_MODE = "SERVER";
    /**
     * RFS 모듈 동작 모드 CLIENT<br>
     *
     */
    public static final String RFS_CLIENT_MODE = "CLIENT";

    /**
     * 메일	 발송 메시지 구분. 정보 메일 <br>
     *
     */
    public static final String INFO_MAIL = "I";
    /**
     * 메일	 발송 메시지 구분. 광고 메일 <br>
     *
     */
    public static final String AD_MAIL = "A";

    /**
     * DB COULMN TYPE NAME. CLOB <br>
     *
     */
    public static final String DB_COLUMN_TYPE_NAME_CLOB = "CLOB";

    /**
     * 이메일 고객정보 전달 상태 - 서비스 준비 (TMS에서 사용)
     */
    public static final String RESEND_READY        = "R";
    /**
     * 이메일 고객정보 전달 상태 - 전달중 (TMS에서 사용)
     */
    public static final String RESEND_WORK     = "W";
    /**
     * 이메일 고객정보 전달 상태 - 전달종료 (TMS에서 사용)
     */
    public static final String RESEND_END     = "E";
    /**
     * 이메일 고객정보 전달 상태 - 전달 에러(ERROR) (TMS에서 사용)
     */
    public static final String RESEND_ERROR     = "O";

    /**
     * 실시간 발송 서비스의 LMS/MMS의 메세지 첨부 상태 - 미연동 (TMS에서 사용)
     */
    public static final String NOT_UPLOAD     = "NT";

    /**
     * 실시간 발송 서비스의 LMS/MMS의 메세지 첨부 상태 - 연동중 (TMS에서 사용)
     */
    public static final String UPLOAD_WORK     = "LW";

    /**
     * 실시간 발송 서비스의 LMS/MMS의 메세지 첨부 상태 - 연동종료 (TMS에서 사용)
     */
    public static final String UPLOAD_END     = "LE";

    /**ServerStatus enum 유사 클래스. int 형. 중첩 정수 클래스 */
    public static class ServerStatus {
        /** STOP 상태 */
        public static final int STOPPED = 0;

        /** Running 상태 */
        public static final int RUNNING = 1;
    }

    /**RUNNING_MODE enum 유사 클래스. int 형. 중첩 정수 클래스 */
    public static class RunningMode {
		/** SENDER MODE */
        public static final int SENDER = 1;

		/** RECEIVER MODE */
        public static final int RECEIVER = 2;
    }

    /**SERVERTYPE enum 유사 클래스. int 형. 중첩 정수 클래스 */
    public static class ServerType {
		/** NONE */
        public static final int NONE = 1;

		/** LTS */
        public static final int LTS = 2;

		/** MTS */
        public static final int MTS = 3;

		/** ITS */
        public static final int ITS = 4;

        /**
         * MPS, BSE and ALARM have no doc comment. They are mapped by name in getServerName like
         * the others.
         */
        public static final int MPS = 88;

        public static final int BSE = 89;

        /**
         * 97 matches the ALT entry in the class comment, but its name here is "alarm".
         */
        public static final int ALARM = 97;

		/** EMC */
        public static final int EMC = 98;

		/** TMS */
        public static final int TMS = 99;

        /**
         * Maps a server type number to its lowercase name.
         */
        public static final String getServerName(int type) {
            switch(type) {
            case ITS : return "its";
            case LTS : return "lts";
            case MTS : return "mts";
            case EMC : return "emc";
            case TMS : return "tms";
            case MPS : return "mps";
            case BSE : return "bse";
            case ALARM : return "alarm";
            }
            // NONE and any unlisted number return null.
            return null;
        }
    }

    /**
     * This is an inner class, not a static one, but its constants are still read as
     * Const.Client.EM. "EM" is the client value that ServiceUtils checks for.
     */
    public class Client {
        public static final String EM = "EM";
        public static final String EC = "EC";
    }

    /**
     * Single-letter channel codes. Several letters are reused for other meanings elsewhere in
     * Const, so compare codes only within this group.
     */
    public static class Channel {
        public static final String MAIL = "M";
        public static final String SMS = "S";
        public static final String LMSMMS = "T";
        public static final String FAX = "F";
        public static final String ALIMTALK = "A"; // 전달 알림톡
        public static final String FRIENDTALK = "C"; // 친구톡
        public static final String BRANDTALK = "B"; // 브랜드톡
        public static final String PUSH = "P";

        /**
         * The input is upper-cased first, so "m" maps the same as "M". Null input throws
         * NullPointerException, and unknown codes return null.
         */
        public static String getChannelName(String channelType) {
            switch (channelType.toUpperCase()) {
                case MAIL:
                    // MAIL maps to "EMAIL", not to its constant name.
                    return "EMAIL";
                case SMS:
                    return "SMS";
                case LMSMMS:
                    return "LMSMMS";
                case FAX:
                    return "FAX";
                case PUSH:
                    return "PUSH";
                case ALIMTALK:
                    return "ALIMTALK";
                case FRIENDTALK:
                    return "FRIENDTALK";
                case BRANDTALK:
                    return "BRANDTALK";
                default:
                    return null;
            }
        }
    }

    /**
     * Numbers are not contiguous: there is no 4, and FRIENDTALK and BRANDTALK have no number here.
     */
    public static class ChannelNo {
        public static final int MAIL = 0;
        public static final int SMS = 1;
        public static final int LMSMMS = 2;
        public static final int FAX = 3;
        public static final int ALIMTALK = 5;
        public static final int PUSH = 6;
    }

    public static class DgType {
        /** 1. 스크립트 메일 */
        public static final int SCRIPT_MAIL = 1;
        /** 2. 일반 메일 */
        public static final int MERGE_MAIL = 2;
        /** 3. SMS */
        public static final int SMS = 3;
    }

    /**
     * Another inner class, not a static one. "E" and "C" are service types and are separate from
     * the Client codes.
     */
    public class ServiceType {
        public static final String ECARE = "E";
        public static final String CAMPAIGN = "C";
    }

    public static class HandlerError {
        /**
         * The code is kept as a String, not an int.
         */
        public static final String CODE = "900";
        public static final String MSG = "Handler error";
    }
}
