package com.lantelio.jintegra;

class Messages {
	static Class resourceClass;
	
	public static String ROOT_VERSION = xorChars("");
	public static String SB_VERSION = "";
	public static String CONFIG_VERSION = new StringBuffer().append(ROOT_VERSION).append(" ").append(SB_VERSION).toString();
    public static String EXCEPTION_REJECTING_CALL = xorChars("");
    public static String OBJECT_EXPORT_BANNED = xorChars("");
    public static String OBJECT_EXPORT_CHECKER_ALREADY_INSTALLED = 
		xorChars("");
	public static String NO_SPI_SOCKET_MANAGER = 
		xorChars("");
	public static String NO_SPI_DES = xorChars("");
	public static String NO_SPI_LICENSE = xorChars("");
	public static String NO_SPI_THREAD_MANAGER = 
		xorChars("");
	public static String NO_LICENSE = xorChars("");
	public static String BAD_LICENSE = xorChars("");
	public static String EXPIRED_LICENSE = 
		xorChars("");
    public static String INTERNAL_ERROR_TRANSLATING = xorChars("");
    public static String RPC_LISTENER_STARTED = 
		xorChars("");
    public static String REM_OR_TS = xorChars("");
    public static String LOGGER_THREAD_DESC = xorChars("");
    public static String NATIVE_INIT_THREAD_DESC = 
		xorChars("");
    public static String PONG_THREAD_DESC = xorChars("");
    public static String CID_RH_THREAD_DESC = xorChars("");
    public static String RH_THREAD_DESC = xorChars("");

    public static String _5L = 
		xorChars("");
    public static String _12L = 
		xorChars("");
    public static String _14L = 
		xorChars("");
    public static String _32L = 
		xorChars("");
    public static String _33L = xorChars("");
    public static String _58L = xorChars("");
    public static String _59L = xorChars("");
    public static String _64L = xorChars("");
    public static String _65L = xorChars("");
    public static String _67L = 
		xorChars("");
    public static String _68L = 
		xorChars("");
    public static String _69L = 
		xorChars("");
    public static String _70L = 
		xorChars("");
    public static String _71L = 
		xorChars("");
    public static String _86L = 
		xorChars("");
    public static String _89L = xorChars("");
    public static String _100L = 
		xorChars("");
    public static String _101L = 
		xorChars("");
    public static String _102L = 
		xorChars("");
    public static String _103L = 
		xorChars("");
    public static String _109L = 
		xorChars("");
    public static String _111L = 
		xorChars("");
    public static String _230L = 
		xorChars("");
    public static String _231L = xorChars("");
    public static String _232L = 
		xorChars("");
    public static String _233L = 
		xorChars("");
    public static String _234L = 
		xorChars("");
    public static String _240L = 
		xorChars("");

    public static String _995L = 
		xorChars("");
    public static String _996L = 
		xorChars("");
    public static String _997L = xorChars("");
    public static String _998L = xorChars("");
    public static String _1001L = 
		xorChars("");

    public static String _1056L = 
		xorChars("");
    public static String _1057L = 
		xorChars("");
    public static String _1058L = xorChars("");
    public static String _1059L = 
		xorChars("");
    public static String _1060L = xorChars("");
    public static String _1061L = xorChars("");
    public static String _1062L = 
		xorChars("");
    public static String _1064L = xorChars("");
    public static String _1067L = xorChars("");
    public static String _1069L = 
		xorChars("");
    public static String _1070L = 
		xorChars("");
    public static String _1114L = xorChars("");
    public static String _1115L = xorChars("");
    public static String _1150L = xorChars("");
    public static String _1151L = 
		xorChars("");
    public static String _1152L = 
		xorChars("");
    public static String _1153L = xorChars("");
    public static String _1154L = 
		xorChars("");

    public static String _2202L = 
		xorChars("");
    public static String _2250L = 
		xorChars("");

    public static String _2401L = 
		xorChars("");
    public static String _2402L = 
		xorChars("");
    public static String _2404L = xorChars("");

    public static String _1200L = xorChars("");
    public static String _1201L = 
		xorChars("");
    public static String _1203L = xorChars("");
    public static String _1204L = 
		xorChars("");

}
