// Stand-in for the separate account-service app (package com.tencent.qphone.base) that the app binds
// to for signing in and forwarding. It is a sign-in service, so it is not rebuilt: it signs in the
// accounts of stubs/account/accounts.properties and answers the commands the app sends.
package accountservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniPacket;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.MD5;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class AccountServiceStandIn extends Service {
	/** Signed-in accounts and their sids. */
	private final Map<String, String> sids = new HashMap<String, String>();
	/** Accounts whose verify code has been passed. */
	private final Map<String, Boolean> verified = new HashMap<String, Boolean>();

	private static String[] account(String uin) {
		Properties accounts = new Properties();
		try (InputStream in = new FileInputStream("stubs/account/accounts.properties")) {
			accounts.load(in);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		String entry = accounts.getProperty(uin == null ? "" : uin);
		return entry == null ? null : entry.split(",");
	}

	private static FromServiceMsg reply(ToServiceMsg to, int resultCode) {
		FromServiceMsg from = new FromServiceMsg(to.getAppId(), to.getRequestId(), to.uin, to.serviceCmd);
		from.setMsgResult(resultCode);
		return from;
	}

	/** 1001 with business code 2002: a verify code is due, its picture under "pic". */
	private static FromServiceMsg askVerifyCode(ToServiceMsg to) {
		FromServiceMsg from = reply(to, 1001);
		from.setBusinessFail(1001, 2002, "verify code");
		try {
			from.extraData.putByteArray("pic", Files.readAllBytes(Paths.get("stubs/account/verify.png")));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return from;
	}

	private FromServiceMsg signIn(ToServiceMsg to) {
		sids.put(to.uin, UUID.randomUUID().toString());
		return reply(to, 1000);
	}

	private FromServiceMsg auth(ToServiceMsg to) {
		String[] account = account(to.uin);
		String action = to.extraData.getString("action", "login.auth");
		if (action.equals("baseSdk.cancel.verifyCode")) {
			return reply(to, 2006);
		} else if (action.equals("baseSdk.refer.verifyCode")) {
			return askVerifyCode(to);
		} else if (action.equals("baseSdk.send.verifyCode")) {
			if (account != null && account.length > 1 && account[1].equals(to.extraData.getString("verifyCode"))) {
				verified.put(to.uin, true);
				return signIn(to);
			}
			return askVerifyCode(to);
		}
		if (account == null || !Arrays.equals(MD5.toMD5Byte(account[0]), to.extraData.getByteArray("pwd_md5"))) {
			FromServiceMsg from = reply(to, 2005);
			from.setBusinessFail(2005, 2005, "wrong account or password");
			return from;
		}
		if (account.length > 1 && !verified.containsKey(to.uin)) {
			return askVerifyCode(to);
		}
		return signIn(to);
	}

	/** A post: 2001 when not signed in, else iRet 1 for another sid, and a refused licence otherwise. */
	private FromServiceMsg post(ToServiceMsg to) {
		if (!sids.containsKey(to.uin)) {
			return reply(to, 2001);
		}
		UniPacket request = new UniPacket();
		request.decode(to.getWupBuffer());
		TafUniPacket answer = new TafUniPacket();
		answer.setEncodeName("utf8");
		// No licence is valid here, so every post with the right sid is refused.
		answer.put("iRet", sids.get(to.uin).equals(request.get("sid")) ? 3 : 1);
		FromServiceMsg from = reply(to, 1000);
		from.putWupBuffer(answer.encode());
		return from;
	}

	private final IBaseService.Stub binder = new IBaseService.Stub() {
		public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg to) {
			switch (to.serviceCmd) {
			case "baseSdk.app.connBase":
			case "baseSdk.Msf.PingCallback":
				return reply(to, 1000);
			case "login.getStatus": {
				FromServiceMsg from = reply(to, 1000);
				from.addAttribute("login.getStatus", sids.containsKey(to.uin) ? 1000 : 2001);
				return from;
			}
			case "login.getSid": {
				FromServiceMsg from = reply(to, 1000);
				if (sids.containsKey(to.uin)) {
					from.addAttribute("login.getSid", sids.get(to.uin));
				}
				return from;
			}
			case "baseSdk.auth.remove":
				sids.remove(to.uin);
				return reply(to, 1000);
			default:
				return reply(to, 1007);
			}
		}

		public void sendToServiceMsg(ToServiceMsg to) throws RemoteException {
			FromServiceMsg from;
			if (to.serviceCmd.equals("login.auth")) {
				from = auth(to);
			} else if (to.serviceCmd.equals("MBService.cannon")) {
				from = post(to);
			} else {
				from = reply(to, 1007);
			}
			if (to.isNeedCallback() && to.actionListener != null) {
				to.actionListener.onRecvFromMsg(from);
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
