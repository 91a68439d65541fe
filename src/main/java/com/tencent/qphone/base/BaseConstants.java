/*
 * Collects the string keys, command names, status codes and timeouts used by code that exchanges
 * messages with a main service. Many entries copy BasicConst. Its final primitives and strings are
 * inlined at compile time, but MAIN_SERVICE copies a non-final field, so it takes BasicConst's
 * value once, when this class initializes, and does not see later changes. Some entries differ
 * from their namesakes in BasicConst: EXTRA_WUP_SEQ is "wupRequestId" here but null there.
 * DEFAULT_MSG_TIMEOUT, 30,000 ms, is final here and is the starting timeout BaseSubService applies
 * to messages that carry none.
 */
package com.tencent.qphone.base;

public class BaseConstants {
	/**
	 * These broadcast, receiver, flag and metadata names use the same literals as BasicConst, so
	 * either class yields equal strings.
	 */
	public static final String SERVICE_BROADCAST = "Service_Broadcast";
	public static final String SERVICE_RECEIVER = "com.tencent.qphone.base.receiver";
	public static final String RECEIVE_FLAG = "receive_flag";
	public static final String FLAG_SUB_SERVICE = "com.tencent.qphone.base.subservice";
	public static final String META_SERVICE_NAME = "SERVICE_NAME";
	public static final String META_SERVICE_VERSION = "SERVICE_VERSION";
	public static final String META_SERVICE_ID = "SERVICE_ID";
	public static final String CMD_CONNBASE = "baseSdk.app.connBase";
	public static final String CMD_CONFIG_CLIENTREQ = "ConfigService.ClientReq";
	public static final String CMD_CONFIG_APPCHECKUPDATE = "baseSdk.config.appCheckUpdate";

	public static final String MAIN_SERVICE = BasicConst.MAIN_SERVICE;
	/**
	 * Push ids are distinct single bits: 1, 2 and 4.
	 */
	public static final long PUSHID_MSG = 1;
	public static final long PUSHID_QZONE = 2;
	public static final long PUSHID_MAIL = 4;
	public static final byte UINTYPE_QQ = 0;

	/**
	 * Result codes come from BasicConst and fall in two ranges, 1000 to 1009 and 2001 to 2006. For
	 * example, CODE_OK is 1000 and CODE_NO_LOGIN is 2001.
	 */
	public static final int CODE_OK = BasicConst.CODE_OK;
	public static final int CODE_FAIL = BasicConst.CODE_FAIL;
	public static final int CODE_TIMEOUT = BasicConst.CODE_TIMEOUT;
	public static final int CODE_NO_SERVICE_FOUND = BasicConst.CODE_NO_SERVICE_FOUND;
	public static final int CODE_LOAD_SERVICE_FAIL = BasicConst.CODE_LOAD_SERVICE_FAIL;
	public static final int CODE_EXCEPITON = BasicConst.CODE_EXCEPITON;
	public static final int CODE_BASESERVICENOTFOUND = BasicConst.CODE_BASESERVICENOTFOUND;
	public static final int CODE_INVALIDREQUEST = BasicConst.CODE_INVALIDREQUEST;
	public static final int CODE_QUEUEFULL = BasicConst.CODE_QUEUEFULL;
	public static final int CODE_SENDERROR = BasicConst.CODE_SENDERROR;
	public static final int CODE_SUBSERVICE_START = BasicConst.CODE_SUBSERVICE_START;
	public static final int CODE_VERIFY_CODE = BasicConst.CODE_VERIFY_CODE;
	public static final int CODE_NO_LOGIN = BasicConst.CODE_NO_LOGIN;

	public static final int CODE_VERIFY_CODETIMEOUT = BasicConst.CODE_VERIFY_CODETIMEOUT;
	public static final int CODE_PASS_ERROR = BasicConst.CODE_PASS_ERROR;
	public static final int CODE_USERCANCEL = BasicConst.CODE_USERCANCEL;

	public static final String EXTRA_ACTIONCODE = BasicConst.EXTRA_ACTIONCODE;
	public static final String EXTRA_FAIL_CODE = BasicConst.EXTRA_FAIL_CODE;
	public static final String EXTRA_ERROR = BasicConst.EXTRA_ERROR;
	/**
	 * Declared only here, with no counterpart in BasicConst.
	 */
	public static final String EXTRA_MAINUser = "mainUser";
	public static final String EXTRA_VERIFYCODE = BasicConst.EXTRA_VERIFYCODE;
	public static final String CMD_LOGIN_STATUS = "login.getStatus";
	public static final String CMD_CLEAR_MAINACCOUNT = "baseSdk.auth.removeMainUser";
	public static final String CMD_SET_MAINACCOUNT = "baseSdk.auth.setMainUser";
	public static final String CMD_GET_MAINACCOUNT = "baseSdk.auth.getMainUser";
	public static final String CMD_REMOVE_ACCOUNT = "baseSdk.auth.remove";
	public static final String CMD_LOGIN_AUTH = "login.auth";
	public static final String CMD_LOGIN_AUTH_UI = "login.auth.ui";
	public static final String CMD_GET_SID = "login.getSid";
	/**
	 * Unlike the other command names, this one is the int 0.
	 */
	public static final int CMD_CHK_UPDATE = 0;
	/**
	 * These two command names are not final, so any code can reassign them at run time, and later
	 * readers see the new value.
	 */
	public static String CMD_REQ_CHECKSIGNATURE = "PhSigLcId.Check";
	public static String CMD_REQ_SIGNATURE_APPID = "PhSigLcId.Check.lcid";
	public static final String INTENT_LOGIN = "com.tencent.msf.intent.login";
	public static final String INTENT_LOGOUT = "com.tencent.msf.intent.logout";
	public static final String MSF_PERMISSION_ACCOUNT_NOTICE = "com.tencent.msf.permission.ACCOUNT_NOTICE";
	public static final String INTENT_MAIN_USER_CHANGED = "com.tencent.msf.intent.main_user.changed";
	/**
	 * Internal extra and tag keys begin with two underscores, as in __extra_push_status,
	 * __old.serviceCmd and __base_tag_needCallback.
	 */
	public static final String EXTRA_PUSH_STATUS = "__extra_push_status";

	/** 用于通知过期的消息 */
	public static final String Attribute_TAG_NEEDCALLBACK = "__base_tag_needCallback";

	/** 发送request消息时的超时时间 */
	public static final long DEFAULT_MSG_TIMEOUT = 30000L;
	public static final String EXTRA_PUSHMSG = "pushMsgs";
	public static final String KEY_OLDSERVICECMD = "__old.serviceCmd";

	/**
	 * The no-uin marker is the string "0", copied from BasicConst.
	 */
	public static final String UIN_NOUIN = BasicConst.UIN_NOUIN;

	/** 帐号的uin */
	public static final String EXTRA_UIN = "uin";
	/** 在推送消息中，表示推送哪个项目 */
	public static final String EXTRA_PUSHID = "pushId";
	/** 业务版本号的上限 */
	public static final String Attribute_TAG_BUS_REFVER = "__base_tag_businessRefVer";
	/** 业务版本号的下限 */
	public static final String Attribute_TAG_BUS_SUBVER = "__base_tag_businessSubVer";
	/** 用于通知升级 */
	public static final String Attribute_TAG_UPGRADEAPP = "__base_tag_updateAppIds";

	/** 密码类型 */
	public static final String EXTRA_PWD_TYPE = "pwd_type";
	/** md5后的密码 */
	public static final String EXTRA_PWD_MD5 = "pwd_md5";
	/** Business data */
	public static final String EXTRA_WUP = "wup";
	/** 如果服务器回包带了wupseq，可通过这个字段获取 */
	public static final String EXTRA_WUP_SEQ = "wupRequestId";

	/** register push message cmd */
	public static final String CMD_MSF_REGISTERPUSH = "baseSdk.Msf.RegisterPush";
	public static final String CMD_MSF_UNREGISTERPUSH = "baseSdk.Msf.UnregisterPush";
	public static final String CMD_MSF_QUERYPUSH = "baseSdk.Msf.QueryPush";
	/** push message response cmd */
	public static final String CMD_MSF_PUSHRESP = "baseSdk.Msf.PushResp";

	public static final String CMD_MSF_REGISTER_CMD_PUSH = "baseSdk.Msf.RegisterCmdPush";
	public static final String CMD_MSF_UNREGISTER_CMD_PUSH = "baseSdk.Msf.UnregisterCmdPush";
	/** register app cmd */
	public static final String CMD_MSF_REGISTERAPP = BasicConst.CMD_MSF_REGISTERAPP;
	public static final String CMD_MSF_PING = BasicConst.CMD_MSF_PING;

	/** 发送消息验证码 */
	public static final String CMD_LOGIN_SUBMIT_VERIFYCODE = "baseSdk.send.verifyCode";
	public static final String CMD_LOGIN_REFER_VERIFYCODE = "baseSdk.refer.verifyCode";
	public static final String CMD_LOGIN_CANCEL_VERIFYCODE = "baseSdk.cancel.verifyCode";
	public static final String CMD_LOGIN_TENCENT_MICBLOG = "baseSdk.auth.tencent.micblog";
	public static final String CMD_LOGIN_MICBLOG_SESSIONKEY = "baseSdk.auth.microBlogSessionKey";
	/** service获取本地帐号列表 */
	public static final String CMD_GET_ALLSIMPLEACCOUNT = "baseSdk.auth.getAllSimpleUser";
	/** service获取某个帐号的配置信息 */
	public static final String CMD_GET_SIMPLEACCOUNT = "baseSdk.auth.getSimpleUser";
	/** service保存某个帐号的配置信息 */
	public static final String CMD_SET_SIMPLEACCOUNT = "baseSdk.auth.setSimpleUser";
	/** 发送阶段取消验证码 */
	public static final String CMD_SUFFIX_CANCEL_VERIFY_CODE = "baseSdk.Msf.cancleVerifyCode";
	/** 认证阶段发送验证码 */
	public static final String CMD_SUFFIX_SEND_VERIFY_CODE = ".__verify";
	/** 刷新验证码 */
	public static final String CMD_SUFFIX_REFRESH_VERIFY_CODE = ".__refresh";

	/** 返回的验证码图片URL */
	public static final String EXTRA_VERIFY_PIC = "pic";

	/** 服务器验证码序列号 */
	public static final String EXTRA_VERIFY_SEQ = "verifyAppSeq";
	/** 验证阶段的会话 */
	public static final String EXTRA_VERIFY_SID = "verifySid";
	public static final String EXTRA_VERIFY_NOTE = "notestr";

	public static final String SIMPLEACCOUNT_TAG_MainUser = "__mainUser";
	public static final String SIMPLEACCOUNT_TAG_NICKNAME = "__nickName";

	/**
	 * Mobile is 0 and no connection is -1, so a state of 0 means a mobile link, not the absence of
	 * one.
	 */
	public static final int CONN_STATE_NONE = BasicConst.CONN_STATE_NONE;
	public static final int CONN_STATE_WIFI = BasicConst.CONN_STATE_WIFI;
	public static final int CONN_STATE_MOBILE = BasicConst.CONN_STATE_MOBILE;

	/**
	 * Codes are 11 online, 21 offline, 31 away and 41 invisible, and are declared in a different
	 * order from their numeric order.
	 */
	public static final int PUSH_STATUS_ONLINE = 11;
	public static final int PUSH_STATUS_AWAY = 31;
	public static final int PUSH_STATUS_INVISIBLE = 41;
	public static final int PUSH_STATUS_OFFLINE = 21;

}
