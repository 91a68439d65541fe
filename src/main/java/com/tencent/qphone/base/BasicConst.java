/*
 * Holds the base literals for service names, commands, result codes, connection states and message
 * keys, many of which BaseConstants copies. Most are compile-time constants, but MAIN_SERVICE and
 * DEFAULT_MSG_TIMEOUT are plain static fields that code can reassign at run time.
 */
package com.tencent.qphone.base;

public class BasicConst {

	/** 用于通知过期的消息 */
	public static final String Attribute_TAG_NEEDCALLBACK = "__base_tag_needCallback";
	/**
	 * Not final, so BaseConstants.MAIN_SERVICE holds whatever value this field had when
	 * BaseConstants was initialized.
	 */
	public static String MAIN_SERVICE = "com.tencent.qphone.base";
	public static final String FLAG_SUB_SERVICE = "com.tencent.qphone.base.subservice";
	public static final String META_SERVICE_NAME = "SERVICE_NAME";
	public static final String META_SERVICE_VERSION = "SERVICE_VERSION";
	public static final String META_SERVICE_ID = "SERVICE_ID";
	public static final String MAIN_SERVICE_KEY = "MAIN_SERVICE";
	public static final byte UINTYPE_QQ = 0;
	/** 邮箱类型UIN */
	public static final byte UINTYPE_MAIL = 1;
	/** register app cmd */
	public static final String CMD_MSF_REGISTERAPP = "baseSdk.Msf.PingCallback";
	public static final String CMD_MSF_PING = "baseSdk.Msf.Ping";
	public static final int CONN_STATE_NONE = -1;
	public static final int CONN_STATE_WIFI = 1;
	public static final int CONN_STATE_MOBILE = 0;

	public static final String CMD_CONNBASE = "baseSdk.app.connBase";
	/**
	 * Codes are not declared in numeric order: 1003 follows 1004, and 2005 sits apart at the end
	 * of the class.
	 */
	public static final int CODE_OK = 1000;
	public static final int CODE_FAIL = 1001;
	public static final int CODE_TIMEOUT = 1002;
	public static final int CODE_LOAD_SERVICE_FAIL = 1004;
	public static final int CODE_NO_SERVICE_FOUND = 1003;
	public static final int CODE_EXCEPITON = 1005;
	public static final int CODE_BASESERVICENOTFOUND = 1006;
	public static final int CODE_INVALIDREQUEST = 1007;
	public static final int CODE_QUEUEFULL = 1008;
	public static final int CODE_SENDERROR = 1009;
	public static final int CODE_SUBSERVICE_START = 2004;
	public static final int CODE_VERIFY_CODE = 2002;
	public static final int CODE_VERIFY_CODETIMEOUT = 2003;
	public static final int CODE_NO_LOGIN = 2001;
	public static final int CODE_USERCANCEL = 2006;

	public static final String RECEIVE_FLAG = "receive_flag";
	public static final String SERVICE_BROADCAST = "Service_Broadcast";
	public static final String SERVICE_RECEIVER = "com.tencent.qphone.base.receiver";

	public static final String UIN_NOUIN = "0";
	public static final String EXTRA_ACTIONCODE = "action";
	public static final String EXTRA_WUP = "wup";
	public static final String EXTRA_ERROR = "errorstring";
	public static final String EXTRA_FAIL_CODE = "fail_code";

	/**
	 * Null here, while BaseConstants gives the same name the key "wupRequestId".
	 */
	public static final String EXTRA_WUP_SEQ = null;
	public static long DEFAULT_MSG_TIMEOUT = 30 * 1000L;

	/** 发送消息验证码 */
	public static final String EXTRA_VERIFYCODE = "verifyCode";
	public static final String EXTRA_VERIFY_SEQ = "verifyAppSeq";

	public static final int CODE_PASS_ERROR = 2005;
}
