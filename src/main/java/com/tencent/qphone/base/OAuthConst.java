/*
 * Command name and extra-data keys for microblog OAuth login.
 */
package com.tencent.qphone.base;

@SuppressWarnings("unused")
public class OAuthConst {

	public final static String CMD_LOGIN_AUTH_OAUTH_MICROBLOG = "login.auth.oauth.microblog";

	/**
	 * Built by appending ".ui" to the base command; OAuthMicBLogLoginHelper sends this one and
	 * also uses it as a key.
	 */
	public static final String CMD_LOGIN_AUTH_OAUTH_MICBLOGUI = CMD_LOGIN_AUTH_OAUTH_MICROBLOG + ".ui";

	public static final String EXTRA_MICOAUTH_APPKEY = "__extra_micoauth_appkey";

	public static final String EXTRA_MICOAUTH_APPSECRET = "__extra_micoauth_secret";

	public static final String EXTRA_MICOAUTH_PWD = "__extra_micoauth_pwd";

}
