/*
 * Runs the client side of account login and keeps the local account store. Outgoing builders pack
 * request packets for password login, name-to-uin exchange, microblog-account lookup and
 * picture-code submit or refresh. HandlerLoginResp decodes each reply by result and command. It
 * then fills in the in-progress Account in tempAccounts, or moves it into _Accounts on success,
 * persists it and pushes its keys to CodecWarpper. The two callbacker classes chain a lookup reply
 * into a second login request. A picture-code round trip depends on state saved on the temp
 * account (picture sid, server seq, wup seq) between the reply and the next request.
 */
package com.tencent.qphone.base.kernel;

import Security.AuthandGetKeyParas;
import Security.AuthandGetKeyResult;
import Security.CustomSigContent;
import Security.RequestAuthWlogin;
import Security.RequestHeader;
import Security.RequestNameExchangeUin;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondCustomSig;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;
import Security.ResponseAuthWlogin;
import Security.ResponseNameExchangeUin;
import Security.UserMainAccount;
import Security.UserSimpleInfo;

import android.content.Intent;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.qq.jce.wup.WupHexUtil;
import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * All state is static, so every caller in the process shares one account store, one set of
 * in-progress logins and one main-user setting.
 */
public class AccountCenterImpl {
	private static final String tag="AccountCenter";
	static final String SERVANTNAME_WUP_AUTH = "test";  
	static final String FUNCNAME_WUP_AUTH = "cmdstr";
	public static final String VERIFY_CODECHANNELID = "123";
 
	public static final String WUP_AUTH_REQUEST_HEADER_PACKETNAME = "RequestHeader";
	public static final String WUP_AUTH_RESOPNSE_HEADER_PACKETNAME = "RespondHeader";
	static final String WUP_AUTH_RESOPNSE_AUTH_PACKETNAME = "RespondAuth";
	public static final String WUP_AUTH_REQUEST_REFRESHVPIC_PACKETNAME = "RequestRefreshVPic";
	public static final String WUP_AUTH_RESOPNSE_REFRESHVPIC_PACKETNAME = "RespondRefreshVPic";
	public static final String WUP_AUTH_REQUEST_VERIFYPIC_PACKETNAME = "RequestVerifyPic";
	public static final String WUP_AUTH_RESOPNSE_VERIFYPIC_PACKETNAME = "RespondVerifyPic";
	public static final String WUP_AUTH_REQUEST_CustomSig_PACKETNAME = "RequestCustomSig";
	public static final String WUP_AUTH_RESOPNSE_CustomSig_PACKETNAME = "RespondCustomSig";
	public static final String KEY_ACCOUNT_MAIN = "key_account_main";
	public static final String KEY_ACCOUNT_HEAD="key_account_head_";
	/**
	 * Goes into AuthandGetKeyParas.KeyType, and decodeCkey only decodes a result whose KeyType is
	 * 0.
	 */
	public static final int Key4 = 0;
	private static Random random=new Random();
	/**
	 * Holds logins still in progress, keyed by uin. Entries are created by addAccount(String) and
	 * taken out by decodeLoginSuccResp once the login succeeds.
	 */
	private static ConcurrentHashMap<String, Account> tempAccounts = new ConcurrentHashMap<String, Account>();
	/**
	 * Holds accounts that are loaded from the config store or have completed login, keyed by uin;
	 * this is the map that is persisted.
	 */
	private static ConcurrentHashMap<String, Account> _Accounts = new ConcurrentHashMap<String, Account>();
	/**
	 * -1 means loadUser has never run. Otherwise it is the wall-clock millisecond time of the last
	 * load, used to throttle reloads to one per 60 seconds.
	 */
	private static long lastloadUserTime=-1;
	public static final String CMD_LOGIN_AUTH = "login.auth";
	public static final String CMD_CONFIG = "ConfigService.ClientReq";
	public static final String CMD_CHANGETOKEN = "login.chgTok";
 
	private static String mainUserUin;
	/**
	 * Maps the SSO seq of a reply that asked for a picture code to the listener of that login.
	 * When a later reply carries the same request seq, it is routed back to the same listener.
	 */
	static ConcurrentHashMap<Integer, IBaseActionListener> verifyActionListeners = new ConcurrentHashMap<Integer, IBaseActionListener>();

	/**
	 * A missing uin triggers a reload from the config store only when isNeedLoad is set and no
	 * load ran in the last 60000 ms. So with a last load at t=100000, a miss at t=150000 returns
	 * null without reloading, and a miss at t=170001 reloads first.
	 */
	private static Account getAccount(String uin,boolean isNeedLoad) {
		if(!_Accounts.containsKey(uin)&&isNeedLoad&&(lastloadUserTime==-1||(System.currentTimeMillis()-lastloadUserTime)>60000)){
			loadUser();
		}
		return (Account) _Accounts.get(uin);
	}

	private static void addAccount(Account account) {
		_Accounts.put(account.getUin(), account);
	}
	
	/**
	 * Drops the account from memory and from the persisted store, but leaves CodecWarpper and
	 * NetConnWrapper keys in place; removeUser also clears the latter.
	 */
	private static void removeAccount(String uin) {
		_Accounts.remove(uin);
		GlobalManagerImpl.getNativeConfigStore().removeConfig(KEY_ACCOUNT_HEAD+uin);
	}
  
	/**
	 * Rebuilds _Accounts from every config entry stored under the KEY_ACCOUNT_HEAD prefix, which
	 * is the prefix storeAccount writes. It re-registers each account's keys with CodecWarpper and
	 * restores any uin mapping saved by saveUinMapping.
	 */
	public static void loadUser() {
		mainUserUin = GlobalManagerImpl.getNativeConfigStore().getConfig(KEY_ACCOUNT_MAIN);
		String[] accountStrings = GlobalManagerImpl.getNativeConfigStore().getConfigList(KEY_ACCOUNT_HEAD);
		if(accountStrings!=null){
			QLog.d(tag, "try load accounts "+accountStrings.length);
			for (String string : accountStrings) {
				try {
					QLog.d(tag, "load account");
					// Each entry is parsed in its own try, so one corrupt stored string is logged
					// and skipped instead of stopping the load of the others.
					Account account = Account.parseAccount(string);
					addAccount(account);
					CodecWarpper.setAccountKey(account.getUin(),
							account.getA1(),
							account.getA2(), 
							account.getA3(), 
							account.getD1(), 
							account.getD2(), 
							account.getS2(), 
							account.getKey(), 
							account.getCookie(), 
							account.getSid());
					String mappingUin = GlobalManagerImpl.getNativeConfigStore().getConfig(uinMappingKey+"_"+account.getUin());
					if(mappingUin!=null&&mappingUin.length()>0){
						uinMapping.put(account.getUin(), mappingUin);
					}
				} catch (Throwable e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}
		// Stamped even when nothing was stored, so getAccount and getUserList will not retry for
		// the next 60 seconds.
		lastloadUserTime=System.currentTimeMillis();
	}
	
	/**
	 * Unlike delUser, this also removes the account key from NetConnWrapper.
	 */
	public static void removeUser(String uin) {
		removeAccount(uin);
		NetConnWrapper.removeAccountKey(uin);
	}
	
	private static final String PERMISSION_ACCOUNT_SYNC="com.tencent.msf.permission.account.sync";
	static final String INTENT_ACCOUNT_TAG_UIN="uin";
	static final String INTENT_ACCOUNT_TAG_SERVICE="service";
	static final String INTENT_ACCOUNT_TAG_PACKAGE="package";
	private static final String INTENT_ACCOUNT_SYNC="com.tencent.msf.intent.account.sync";
	/**
	 * Returns -1 when the uin is unknown even after a possible reload, otherwise whatever
	 * syncAccount(Account) returns.
	 */
	public static int syncAccount(String uin){
		Account account = getAccount(uin, true);
		return syncAccount(account);
	}
	/**
	 * Returns -1 for no account, -2 when it is not logged in, -3 when it is not marked shared and
	 * -4 when no sync service name is configured. It returns 1 once the broadcast has been handed
	 * to sendBroadcast.
	 */
	public static int syncAccount(Account account)
	{
		if(account==null){
			return -1;
		}else if(!account.isAlive()){
			return -2;
		}else if(!account.isShare()){
			return -3;
		}else if(BaseApplication.getSyncServiceName()==null){
			return -4;
		}else{
			Intent it=new Intent(INTENT_ACCOUNT_SYNC);
			it.putExtra(INTENT_ACCOUNT_TAG_UIN, account.getUin());
			it.putExtra(INTENT_ACCOUNT_TAG_SERVICE, BaseApplication.getSyncServiceName());
			it.putExtra(INTENT_ACCOUNT_TAG_PACKAGE,  BaseApplication.getContext().getPackageName());
			// Only dynamically registered receivers get the broadcast, and sendBroadcast further
			// limits delivery to holders of PERMISSION_ACCOUNT_SYNC.
			it.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
			BaseApplication.getContext().sendBroadcast(it, PERMISSION_ACCOUNT_SYNC);
		}
		return 1;
	}
	/**
	 * Builds a 4-byte length prefix, the uin bytes and the D2 token, then encrypts the result with
	 * the account key. For uin "10000" (5 bytes) and a 64-byte D2, the plaintext is 4+5+64 = 73
	 * bytes. Returns null for an unknown or logged-out account.
	 */
	public static byte[] getHA3(String uin) {
		byte[] uinBytes = uin.getBytes();
		int uinLen = uinBytes.length;
		byte[] uinLenBytes = KernelUtil.convertInt2Bytes(uinLen);
		Account account = getAccount(uin, true);
		if (account != null&&account.isAlive()) {
			byte[] content = new byte[uinBytes.length + 4 + ((byte[]) account.getD2()).length];
			System.arraycopy(uinLenBytes, 0, content, 0, 4);
			System.arraycopy(uinBytes, 0, content, 4, uinBytes.length);
			System.arraycopy(account.getD2(), 0, content, uinBytes.length + 4, ((byte[]) account.getD2()).length);
  
			Cryptor cryptor = new Cryptor();
			byte[] encrypt = cryptor.encrypt(content, account.getKey());
			return encrypt;
		}
		return null;
	}

	public static ArrayList<SimpleAccount> getUserList(){
		// Reloads only when the map is empty, so once any account exists, accounts persisted by
		// another path are not picked up here.
		if(_Accounts.size()==0&&(lastloadUserTime==-1||(System.currentTimeMillis()-lastloadUserTime)>60000)){
			loadUser();
		}
		ArrayList<SimpleAccount> values = new ArrayList<SimpleAccount>();
		Iterator<Entry<String, Account>> iterator = _Accounts.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, Account> next = iterator.next();
			values.add(next.getValue().getSimpleAccount());
		}
		return values;
	}

	/**
	 * Removes only the stored account; the CodecWarpper and NetConnWrapper keys stay registered.
	 */
	public static void delUser(String uin) {
		removeAccount(uin);
	}
	
	public static boolean isUserLogined(String uin){
		Account account = getAccount(uin, true);
		return  account!=null&&account.isAlive();
	}
	
	public static SimpleAccount getUser(String uin){
		Account account = getAccount(uin, true);
		return account!=null?account.getSimpleAccount():null;
	}

	/**
	 * Makes sure a temp account exists for the uin, then encodes a header with the given command
	 * id. Every entry of map is added as an extra packet field under its key, so callers choose
	 * the request body by field name.
	 */
	public static byte[] getChangeTokenBytes(String uin,int headCmdId,HashMap<String, Object> map){
		addAccount(uin);
		UniPacket client = new UniPacket(true);
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
		// Each header takes a fresh value from GlobalManagerImpl.seqFactory; the same counter also
		// numbers the A1 login headers.
		RequestHeader ReqHeader = new RequestHeader(
				1, 
				headCmdId, 
				GlobalManagerImpl.seqFactory.incrementAndGet(), 
				1, 
				uin, 
				GlobalManager.getAppid(), 
				String.valueOf(GlobalManager.getAppid()), 
				VERIFY_CODECHANNELID,
				0 
				);
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		Iterator<Entry<String, Object>> iterator = map.entrySet().iterator();
		while(iterator.hasNext()){
			Entry<String, Object> next = iterator.next();
			client.put(next.getKey(), next.getValue());
		}
	
		byte[] buf = client.encode();
		return buf;
		
	}
	/**
	 * Sends the name-to-uin exchange (command 13) and returns the SSO seq it was sent under. The
	 * reply goes to ChangeUinLoginCallbacker, which reuses msg and pwdMD5 to send the real login
	 * for the uin the server returns.
	 */
	public static int changeUinAndLogin(String uin,byte[]pwdMD5,boolean isSyncUser,ToServiceMsg msg) throws Exception{
		HashMap<String, Object> map = new HashMap<String, Object>();
		RequestNameExchangeUin value = new RequestNameExchangeUin();
		value.vpic_format=0;
		value.vpic_type=1;
		value.ksid=new byte[0];
		map.put("RequestNameExchangeUin", value);
		// Command 13 equals WLOGIN_CMD_CHANGE_NAMEANDUIN, the switch branch in HandlerLoginResp
		// that stores the returned uin and sigSession on the reply.
		byte[] buffer = getChangeTokenBytes(uin, 13, map);
		int seq = GlobalManager.getSeqFactory().incrementAndGet();
		// The seq is stored on msg so the follow-up login in ChangeUinLoginCallbacker can be sent
		// under the same request seq.
		msg.setRequestSsoSeq(seq);
		ChangeUinLoginCallbacker action = new ChangeUinLoginCallbacker();
		action.isSyncUser = isSyncUser;
		action.msg=msg;
		action.pwdMD5=pwdMD5;
		action.src=msg.actionListener;
		GlobalManagerImpl.sendSsoMsg(seq, msg.getAppId(),(byte)0, uin, CMD_LOGIN_AUTH, buffer, msg.getTimeout(), action);
		return seq;
	}
	/**
	 * Asks the server for the numeric uin behind a microblog name, and MicroblogLoginCallbacker
	 * then logs in with that uin. A uin containing '@' after the first character uses command 10
	 * (WLOGIN_CMD_CHANGE_MAIL_ACCOUNT); all others, including one starting with '@', use command 8
	 * (WLOGIN_CMD_CHANGE_ACCOUNT).
	 */
	public static void sendMicblogLogin(String uin,byte[]pwdMD5,ToServiceMsg msg) throws Exception{
		int cmdid=0;
		if(uin.indexOf("@")>0){
			cmdid=10;
		}else{
			cmdid=8;
		}
		byte[] buffer = getChangeTokenBytes(uin, cmdid, new HashMap<String, Object>());
		int seq = GlobalManager.getSeqFactory().incrementAndGet();
		MicroblogLoginCallbacker action = new MicroblogLoginCallbacker();
		action.pwdMD5=pwdMD5;
		action.msg=msg;
		action.src=msg.actionListener;
		GlobalManagerImpl.sendSsoMsg(seq, msg.getAppId(),(byte)0, uin, CMD_LOGIN_AUTH, buffer, msg.getTimeout(), action);
	}
	
 
	
	
	/**
	 * Hands the login to TimeManager.sendMsgAfterCheckTime, which builds the packet afterwards;
	 * CreateA1 adds TimeManager's offset to the local clock.
	 */
	public static int sendLoginMsg(ToServiceMsg loginMsg,byte[] pwdMD5,boolean isSync,int buFlag,int TrafficBitmap,boolean getKey,byte[] sigSession) throws Exception{ 
		return TimeManager.sendMsgAfterCheckTime(loginMsg,pwdMD5,isSync,buFlag,TrafficBitmap,getKey,sigSession);
	}
	
	/**
	 * Builds the password login packet. It computes S2 from the password hash and uin, stores S2
	 * on the temp account and wraps it into the encrypted A1 block. S2 must stay on the temp
	 * account until the reply arrives, because handleAuthSucc and decodeCkey use it to decrypt the
	 * returned D1.
	 */
	public static byte[] getNewWLoginBytes(String uin,byte[] pwdMD5,boolean isShare,int buFlag,int TrafficBitmap,boolean getKey,byte[] sigSession){
		UniPacket client = new UniPacket(true);
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
 
		addAccount(uin);
		// Never null here, because addAccount(String) on the line above creates the entry when it
		// is missing.
		Account tempUserKey = (Account)tempAccounts.get(uin);
		RequestHeader ReqHeader;
		if(getKey){
			ReqHeader = new RequestHeader(
					1, 
					12, //获取密钥
					GlobalManagerImpl.seqFactory.incrementAndGet(), 
					1, 
					uin, 
					GlobalManager.getAppid(), 
					String.valueOf(GlobalManager.getAppid()), 
					VERIFY_CODECHANNELID,
					0 
					);
		}else{
			// The fourth header field carries the temp account's curVerifySsoSeq. After a name
			// exchange that is the server seq saved by HandlerLoginResp; after a plain login it is
			// whatever was stored last.
			ReqHeader = new RequestHeader(
					1, 
					14, //获取WTICKET
					GlobalManagerImpl.seqFactory.incrementAndGet(),  
					tempUserKey.getCurVerifySsoSeq(), 
					uin, 
					GlobalManager.getAppid(), 
					String.valueOf(GlobalManager.getAppid()), 
					VERIFY_CODECHANNELID,
					0);
		}
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		
		
		if (getKey) {
			AuthandGetKeyParas paras = new AuthandGetKeyParas();
 
			// Requests key type 0 and sends the password hash encrypted under a fixed key; the
			// matching reply is decoded by decodeCkey.
			paras.KeyType = Key4;
			Cryptor cryptor = new Cryptor();
			byte[] result = cryptor.encrypt(pwdMD5, "CKEY_PLACEHOLDER".getBytes());
			paras.Paras = result;
			client.put("AuthandGetKeyParas", paras);
		}
		 
		
		// Computing S2 first is required, since A1 is encrypted with it.
		byte[] s2 = CreateS2(uin,pwdMD5);
		byte[] A1 = CreateA1(s2,uin, pwdMD5,buFlag);
		// The share flag is only ever set to true here, never cleared, so a retry without sharing
		// keeps an earlier true.
		if(isShare)
			tempUserKey.setShare(isShare);
		tempUserKey.setS2(s2);
		
		// GlobalManagerImpl.ksid is read at build time; replies that carry a new ksid overwrite it
		// via writeKsid before the next login.
		RequestAuthWlogin requestAuthWlogin = new RequestAuthWlogin(A1,1,0,GlobalManagerImpl.ksid,TrafficBitmap,sigSession);
		client.put("RequestAuthWlogin", requestAuthWlogin);
		byte[] buf=client.encode();
		return buf;
	}

	/**
	 * Builds the picture-code submit (header command 1). It reuses the server seq, picture sid and
	 * wup request id that handleAuthenticode saved on the temp account. Without a temp account for
	 * the uin, it reports failure code 1007 to the listener and returns null, so callers must
	 * handle a null packet.
	 */
	public static byte[] getVerifyCode(String uin,String code,String serviceCmd,int appId,IBaseActionListener callbacker){
		UniPacket client = new UniPacket(true);
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
 
		// Only tempAccounts is consulted: after a successful login the entry has moved to
		// _Accounts, so a late submit for that uin takes the failure path.
		Account tempUserKey = (Account)tempAccounts.get(uin);
		if(tempUserKey==null){
			if(callbacker instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)callbacker;
				l.onLoginFailed(uin, 1007, "未发现账户"+uin+"对应的信息");
			}else{
				FromServiceMsg fromServiceMsg = Utils.constructResponse(uin, serviceCmd, appId, 1007, 1005, "登录信息输入有误", null);
				try {
					callbacker.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
			return null;
		}
  
		RequestHeader ReqHeader = new RequestHeader(
				1, 
				1, 
				tempUserKey.getLoginWupSeq(),  
				tempUserKey.getSvrSeqNo(), 
				uin, 
				GlobalManager.getAppid(), 
				String.valueOf(GlobalManager.getAppid()), 
				VERIFY_CODECHANNELID,
				0
				);
		client.put(WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		RequestVerifyPic ReqVerifyPic = new RequestVerifyPic(tempUserKey.getCur_AuthPic_sid(), code);
		client.put(WUP_AUTH_REQUEST_VERIFYPIC_PACKETNAME, ReqVerifyPic);
		// The request id must equal the id of the reply that asked for the picture, which
		// handleAuthenticode stored as loginWupSeq.
		client.setRequestId(tempUserKey.getLoginWupSeq());
		byte[] buf=client.encode();
		return buf;
	}
	 
	/**
	 * Same as getVerifyCode but sends header command 2 with a RequestRefreshVPic body, asking the
	 * server for a new picture under the same picture session.
	 */
	public static byte[] getReferVerifyCode(String uin,String serviceCmd,int appid,IBaseActionListener callbacker){
		UniPacket client = new UniPacket(true);
		client.setServantName(SERVANTNAME_WUP_AUTH);
		client.setFuncName(FUNCNAME_WUP_AUTH);
 
		Account tempUserKey = (Account)tempAccounts.get(uin);
		if(tempUserKey==null){
			if(callbacker instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)callbacker;
				l.onLoginFailed(uin, 1007, "未发现账户"+uin+"对应的信息");
			}else{
				FromServiceMsg fromServiceMsg = Utils.constructResponse(uin, serviceCmd, appid, 1007, 1005, "登录信息输入有误", null);
				try {
					callbacker.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
			return null;
		}
		RequestHeader ReqHeader = new RequestHeader(
				1, 
				2,
				tempUserKey.getLoginWupSeq(),  
				tempUserKey.getSvrSeqNo(), 
				uin, 
				GlobalManager.getAppid(), 
				String.valueOf(GlobalManager.getAppid()), 
				AccountCenterImpl.VERIFY_CODECHANNELID,
				0
				);
		client.put(AccountCenterImpl.WUP_AUTH_REQUEST_HEADER_PACKETNAME, ReqHeader);
		RequestRefreshVPic ReqRefreshVPic = new RequestRefreshVPic(1,0);
		client.put(AccountCenterImpl.WUP_AUTH_REQUEST_REFRESHVPIC_PACKETNAME, ReqRefreshVPic);
		client.setRequestId(tempUserKey.getLoginWupSeq());
		byte[] buf=client.encode();
		return buf;
	}
	
 
	/**
	 * Returns MD5 of a 24-byte buffer: bytes 0-15 hold up to 16 bytes of the password hash
	 * (zero-padded if shorter), bytes 16-19 are zero and bytes 20-23 hold the low 32 bits of the
	 * uin, big-endian. For uin 10000 (0x2710) bytes 16-23 are 00 00 00 00 00 00 27 10.
	 */
	private static byte[] CreateS2(String uid,byte[] pwdMD5) {
		byte[] passwordHash = new byte[24];
		byte[] passwordHashTemp = pwdMD5;
		short nLength = (short)passwordHashTemp.length;
		if (nLength > 16) {
			nLength = 16;
		}
		// The uin must be a decimal number; a name such as a mail address throws
		// NumberFormatException here, which is why name logins first exchange the name for a uin.
		long id = Long.valueOf(uid).longValue();
		byte[] ids = new byte[8];
		// Writing at offset 4 leaves the first four bytes of ids at zero, so only the low 32 bits
		// of the id reach the hash.
		DWord2Byte(ids, 4, id);
		copyData(passwordHash, 0, passwordHashTemp, nLength);
		copyData(passwordHash, 16, ids, ids.length);
		return MD5.toMD5Byte(passwordHash);
	}

	/**
	 * Packs the login fields in big-endian order and encrypts them with S2. With a 16-byte
	 * password hash the plaintext is 2+4+4+4+4+8+4+4+1+16+16+2 = 69 bytes. On an exception it logs
	 * and returns the value held in result at that point.
	 */
	private static byte[] CreateA1(byte[] s2,String uid,byte[] pwdMD5,int buFlag) {
  
		 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte[] result = null;
		try {
			dos.writeShort(1);
			// The unsigned shift clears the sign bit, so the random field is always between 0 and
			// Integer.MAX_VALUE.
			int randomInt = random.nextInt() >>> 1;//去除最高位
			dos.writeInt(randomInt);
			dos.writeInt(1);
			dos.writeInt(buFlag);
			dos.writeInt(1);
			dos.writeLong(Long.parseLong(uid));
			// The timestamp is local epoch seconds plus the offset from
			// TimeManager.getTimeInterv(), cut to 32 bits.
			dos.writeInt((int)(System.currentTimeMillis()/1000)+TimeManager.getTimeInterv());
			dos.writeInt(0);
			dos.writeByte(0);
			dos.write(pwdMD5);
			dos.write(new byte[16]);
			dos.writeShort(0);
			dos.flush();
			result = baos.toByteArray();
  
			Cryptor cryptor = new Cryptor();
			result = cryptor.encrypt(result, s2);
  
		} catch (Exception e) {
			QLog.e(tag, "createA1 error", e);
		}finally{
			try {
				baos.close();
				dos.close();
			}catch (Exception e) {
			}
		}
		return result;
	}
 
	/**
	 * Writes the low 32 bits of from as four big-endian bytes, e.g. 0x12345678 becomes 12 34 56
	 * 78. Higher bits are dropped, and to needs at least toIndex+4 bytes.
	 */
	public static void DWord2Byte(byte[] to, int toIndex, long from) {
		to[toIndex] = (byte)(int)(from >> 24);
		to[(toIndex + 1)] = (byte)(int)(from >> 16);
		to[(toIndex + 2)] = (byte)(int)(from >> 8);
		to[(toIndex + 3)] = (byte)(int)from;
	}

	public static void copyData(byte[] to, int toIndex, byte[] from, int size) {
		System.arraycopy(from, 0, to, toIndex, size);
	}
	public static void copyData(byte[] to, int toIndex, byte[] from, int fromOffset, int size){
		System.arraycopy(from, fromOffset, to, toIndex, size);
	}
	
	/**
	 * Synchronized so that two concurrent logins for the same uin cannot each create an Account
	 * and overwrite the other's S2 or seq state. An existing entry is kept untouched.
	 */
	public synchronized static void addAccount(String uin) {
		if (!tempAccounts.containsKey(uin)) {
			Account account = new Account(uin);
			tempAccounts.put(uin, account);
		}
	}
	  
	
	 
    /**
     * Does nothing unless the transport result is successful. Result 101 goes to
     * handleAuthenticode. Results 0 and 10 are dispatched on the header command, 203 is reported
     * as a password error, and any other result as a general login failure with the server's tip
     * text when present.
     */
    public static void HandlerLoginResp(final ToServiceMsg to,FromServiceMsg from,IBaseActionListener callbacker){
    	QLog.d(tag, "handler login resp msg "+from);
    	if(from.isSuccess()){
    		UniPacket client = new UniPacket(true);
    		client.setEncodeName("UTF-8");
    		client.decode(from.getWupBuffer());
    		RespondHeader AuthResp = (RespondHeader)client.getByClass(WUP_AUTH_RESOPNSE_HEADER_PACKETNAME, new RespondHeader());
		
    		// Replies can carry a uin the client never sent, such as after a name exchange, so a
    		// temp account is created for it.
    		if (!tempAccounts.containsKey(AuthResp.uin)) {
    			addAccount(AuthResp.uin);
    		}
    		Account account = (Account)tempAccounts.get(AuthResp.uin);
    		if(AuthResp.result==101){//需要验证码
    			handleAuthenticode(from, client, AuthResp,account,callbacker);
    		}else{//无需验证码
    			
    			// The reply to a picture-code submit may arrive with a listener other than the one
    			// that started the login; the stored original replaces it, and removing it keeps
    			// the map from growing.
    			if(verifyActionListeners.containsKey(from.getRequestSsoSeq())){
    				callbacker=verifyActionListeners.remove(from.getRequestSsoSeq());
    				QLog.d(tag, "found callbacker before handle verifymsg,changed.");
    			}
    			
    			LoginActionListener a= null;
    			if(callbacker instanceof LoginActionListener){
    				a=(LoginActionListener)callbacker;
    			}
    			
    			// Result 10 is treated as success too; handleAuthSucc then stores an empty sid
    			// instead of reading one.
    			if(AuthResp.result==0||AuthResp.result==10){
    				switch (AuthResp.cmd) {
    				case WLOGIN_CMD_LOGIN_SUCC: //登录成功推送
    					decodeLoginSuccResp(from, AuthResp, callbacker,null);
    					break;
    				case WLOGIN_CMD_REFRESHVPIC_RESP: // 重新获取验证码(验证码过期)
 
    					break;
    				case WLOGIN_CMD_VERIFY_PIC: // 提交图形验证码
					try{
						// Order matters here: the ckey is decoded before decodeWLoginSuccResp and
						// decodeLoginSuccResp, because decodeLoginSuccResp removes the temp
						// account and copies the ckey extras into the reply.
						ResponseAuthWlogin authWloginResp = (ResponseAuthWlogin) client.getByClass("ResponseAuthWlogin", new ResponseAuthWlogin());
						if(authWloginResp != null){
							byte[] ksidBytes = authWloginResp.ksid;
							if(ksidBytes != null && ksidBytes.length > 0)
								GlobalManagerImpl.writeKsid(ksidBytes);
						}
						    				
						Map<String, String> extras = null;
						Set<String> keySet = client.getKeySet();
						if(keySet.contains("AuthandGetKeyResult")){
							extras = decodeCkey(client, AuthResp, account);
						}
						decodeWLoginSuccResp(client, account);
						decodeLoginSuccResp(from, AuthResp, callbacker, extras);
					}catch(Exception e){
						QLog.d(tag, "handle _CMD_ID_VERIFY_PIC failed.",e);
					}
					break;
				// Collects each type-12 signature as "appIdHex,keyHex,stHex" strings. If none are
				// present, it passes the raw RespondCustomSig on under the service command
				// attribute.
				case ACCOUNT_CMD_GETST: //获取st
					RespondCustomSig respondCustomSig = (RespondCustomSig) client.getByClass(WUP_AUTH_RESOPNSE_CustomSig_PACKETNAME, new RespondCustomSig());
					boolean isD3=false;
					ArrayList<String> listGTST = new ArrayList<String>();
					for(int i=0;i<respondCustomSig.SigList.size();i++){
						CustomSigContent content = (CustomSigContent)respondCustomSig.SigList.get(i);
						
						if(content.ulSigType==12){//PT4TOKEN数据
							isD3=true;
							Cryptor cryptor = new Cryptor();
							byte[] temp = (byte[])content.SigContent;
							byte[] dekey = account.getS2();
							// The temp account may have no S2 once its login has finished, so the
							// S2 of the persisted account for the same uin is used instead.
							if(dekey==null||dekey.length==0){
								dekey = getAccount(AuthResp.uin, false).getS2();
							}
							byte[] D3 = cryptor.decrypt(temp, dekey);
 
							// The decrypted block is laid out as bytes 0-3 app id, 4-19 a 16-byte
							// key, 20-21 a big-endian ST length and then the ST itself.
							byte[] dwAppID = new byte[4];
							byte[] GTKey_ST = new byte[16];
							byte[] shLen = new byte[2];
							copyData(dwAppID, 0, D3, 4);
							copyData(GTKey_ST, 0, D3, 4, 16);// GTKey_ST
							copyData(shLen, 0, D3, 20, 2);
							// For length bytes 0x00 0x40 this gives 64, so the block must be
							// exactly 86 bytes or it is logged and skipped.
							int lengthST = ((shLen[0] & 0xFF) << 8) + (shLen[1] & 0xFF);
							if (D3.length != 22 + lengthST) {
								QLog.e(tag, "D3.length is " + D3.length + ", but expected to be " + (22 + lengthST));
							} else {

								byte[] ST = new byte[lengthST];
								copyData(ST, 0, D3, 22, lengthST);
								listGTST.add(WupHexUtil.bytes2HexStr(dwAppID)+","+WupHexUtil.bytes2HexStr(GTKey_ST)+","+WupHexUtil.bytes2HexStr(ST));
							}
						}
					}
					if(isD3){
						from.addAttribute(from.serviceCmd, listGTST);
					}else{
						from.addAttribute(from.serviceCmd, respondCustomSig);
					}
					if(a==null){
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					}else{
						a.onChangeTokenSucc(to, from);
					}
					break;
				// Both account-lookup commands persist the name-to-uin mapping and return the
				// resolved uin as the attribute MicroblogLoginCallbacker reads.
				case WLOGIN_CMD_CHANGE_ACCOUNT:
				case WLOGIN_CMD_CHANGE_MAIL_ACCOUNT:
					saveUinMapping(to.getUin(), AuthResp);
					from.addAttribute(from.serviceCmd, AuthResp.uin);
					if(a==null){
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					}else{
						a.onChangeTokenSucc(to, from);
					}
					
					break;
				// Decodes the key result first and then completes the login, so the ckey is added
				// to the SimpleAccount given to the listener.
				case WLOGIN_CMD_CHANGE_TOKEN: //获取ckey
					Map<String, String> extras = decodeCkey(client, AuthResp, account);
					decodeLoginSuccResp(from, AuthResp, callbacker,extras);
					break;
 
				// First half of the two-step name login. The returned uin and sigSession are put
				// on the reply for ChangeUinLoginCallbacker, and the server seq is kept for the
				// follow-up login header.
				case WLOGIN_CMD_CHANGE_NAMEANDUIN: //换取rtx帐号
					saveUinMapping(to.getUin(),AuthResp);
 
					// getNewWLoginBytes puts this value into the command-14 header of the
					// follow-up login.
					account.setCurVerifySsoSeq(AuthResp.svrSeqNo);
  
					from.addAttribute(from.serviceCmd, AuthResp.uin);
					ResponseNameExchangeUin respNameChangeUin = (ResponseNameExchangeUin) client.getByClass("ResponseNameExchangeUin", new ResponseNameExchangeUin());
					byte[] ksidBytes = respNameChangeUin.ksid;
					if(ksidBytes != null && ksidBytes.length > 0)
						GlobalManagerImpl.writeKsid(ksidBytes);
					from.addAttribute("__base_tag_sigSession", respNameChangeUin.SigSession);
					if(a==null){
						try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					}else{
						a.onChangeTokenSucc(to, from);
					}
					break;
				// Second half of the name login: after this reply the saved server seq is cleared
				// to 0, and login then finishes as a normal login success.
				case WLOGIN_CMD_WLOGIN_AUTH://手机登录获取wticket
					ResponseAuthWlogin responseAuthWlogin = (ResponseAuthWlogin)client.getByClass("ResponseAuthWlogin", new ResponseAuthWlogin());
 
					byte[] ksid = responseAuthWlogin.ksid;
					if(ksid != null && ksid.length > 0)
						GlobalManagerImpl.writeKsid(ksid);
					account.setCurVerifySsoSeq(0);
					decodeWLoginSuccResp(client, account);
					decodeLoginSuccResp(from, AuthResp, callbacker,null);
					break;
				case WLOGIN_CMD_ST_VERIFY:
					try {
						callbacker.onRecvFromMsg(from);
					} catch (RemoteException e) {
						QLog.e(tag, e.toString(), e);
					}
					break;
    				}
    				
    			}else if(AuthResp.result==203){//密码有误
    				// Tip text from the server takes precedence over the default message when the
    				// reply carries it.
    				RespondAuth authDetail = (RespondAuth)client.getByClass("RespondAuth", new RespondAuth());
    				String errorMsg="密码错误";
    				if(authDetail!=null&&authDetail.vpic_tips!=null)
    					errorMsg=authDetail.vpic_tips;
    				from.setBusinessFail(2005, 2005, errorMsg);
    				if(a==null){
    					try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
    				}else{
    					a.onLoginPassError(from.uin, errorMsg);
    				}
    			}else{
    				// The server result code is passed on as the business failure code.
    				RespondAuth authDetail = (RespondAuth)client.getByClass("RespondAuth", new RespondAuth());
    				String errorMsg="登录失败";
    				if(authDetail!=null&&authDetail.vpic_tips!=null)
						errorMsg=authDetail.vpic_tips;
    				from.setBusinessFail(AuthResp.result, errorMsg);
    				if(a==null){
    					try {
							callbacker.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
    				}else{
    					a.onLoginFailed(from.uin, AuthResp.getResult(), errorMsg);
    				}
    			}
    		}
    	}
    }
    
	/**
	 * Decrypts D1 with S2 and splits it into a 16-byte key and the new A2, the same way
	 * handleAuthSucc does. It stores A2 on the account and uses the key to decrypt the key value,
	 * returned hex-encoded under "KEY_TYPE.CKEY". Key types other than 0 give an empty map.
	 */
	private static HashMap<String, String> decodeCkey(UniPacket client,RespondHeader AuthResp,Account account) {
		AuthandGetKeyResult result = (AuthandGetKeyResult) client.getByClass("AuthandGetKeyResult", new AuthandGetKeyResult());
		HashMap<String, String> map = new HashMap<String, String>();
		if (result.KeyType == 0) {
			Cryptor cryptor = new Cryptor();
			byte[] temp = (byte[]) result.KeyValue;
			byte[] dekey = account.getS2();
			byte[] A2temp = cryptor.decrypt( AuthResp.D1, dekey);
			byte[] keytemp = new byte[16];
			byte[] newA2 = new byte[A2temp.length - 16];
			copyData(keytemp, 0, A2temp, 16);
			copyData(newA2, 0, A2temp, 16, A2temp.length - 16);
			account.setA2(newA2);
			map.put("KEY_TYPE.CKEY", HexUtil.bytes2HexStr(cryptor.decrypt(temp, keytemp)));
		}
		return map;
	}

	/**
	 * Handles a picture-code challenge for any of the login commands. It records the picture sid,
	 * server seq, SSO seq and wup request id on the temp account, which getVerifyCode and
	 * getReferVerifyCode need to build the answer. It then gives the image and tip text to the
	 * listener with business failure code 2002.
	 */
	private static void handleAuthenticode(FromServiceMsg from, UniPacket client,
			RespondHeader AuthResp, Account account,IBaseActionListener callbacker) {
		LoginActionListener a = null;
		if (callbacker instanceof LoginActionListener) {
			a = (LoginActionListener) callbacker;
		}
		
		// putIfAbsent keeps the first listener when several challenges arrive for the same seq, so
		// a refreshed picture does not replace the original caller.
		verifyActionListeners.putIfAbsent(from.getRequestSsoSeq(), callbacker);

		byte[] image = new byte[0];
		String notestr = "";

		// Each command packs the picture in a different response struct, so the struct type to
		// decode is chosen by the header command.
		if (AuthResp.cmd == WLOGIN_CMD_LOGIN) {
			RespondAuth AuthRespPic = (RespondAuth) client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
			account.setCur_AuthPic_sid(AuthRespPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = AuthRespPic.vpic_bin;
			notestr = AuthRespPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", AuthRespPic.vpic_bin);
			from.extraData.putString("notestr", AuthRespPic.vpic_tips);
		}else if (AuthResp.cmd == WLOGIN_CMD_CHANGE_TOKEN) {
			RespondAuth AuthRespPic = (RespondAuth) client.getByClass(WUP_AUTH_RESOPNSE_AUTH_PACKETNAME, new RespondAuth());
			account.setCur_AuthPic_sid(AuthRespPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = AuthRespPic.vpic_bin;
			notestr = AuthRespPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", AuthRespPic.vpic_bin);
			from.extraData.putString("notestr", AuthRespPic.vpic_tips);
		
		} else if (AuthResp.cmd == WLOGIN_CMD_VERIFY_PIC) {
			RespondVerifyPic RespVerifyPic = (RespondVerifyPic) client.getByClass(
					WUP_AUTH_RESOPNSE_VERIFYPIC_PACKETNAME, new RespondVerifyPic());

			account.setCur_AuthPic_sid(RespVerifyPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", RespVerifyPic.vpic_bin);
			image = RespVerifyPic.vpic_bin;
		} else if (AuthResp.cmd == WLOGIN_CMD_REFRESHVPIC_RESP) {
			RespondRefreshVPic RespReVerifyPic = (RespondRefreshVPic) client.getByClass(
					WUP_AUTH_RESOPNSE_REFRESHVPIC_PACKETNAME, new RespondRefreshVPic());
			account.setCur_AuthPic_sid(RespReVerifyPic.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = RespReVerifyPic.vpic_bin;
			notestr = RespReVerifyPic.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", RespReVerifyPic.vpic_bin);
			from.extraData.putString("notestr", RespReVerifyPic.vpic_tips);
		} else if(AuthResp.cmd == WLOGIN_CMD_CHANGE_NAMEANDUIN){
		   
			ResponseNameExchangeUin respNameChangeUin = (ResponseNameExchangeUin) client.getByClass(
					"ResponseNameExchangeUin", new ResponseNameExchangeUin());
	  
			account.setCur_AuthPic_sid(respNameChangeUin.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = respNameChangeUin.vpic_bin;
			notestr = respNameChangeUin.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", respNameChangeUin.vpic_bin);
			from.extraData.putString("notestr", respNameChangeUin.vpic_tips);
	
		} else if(AuthResp.cmd == WLOGIN_CMD_WLOGIN_AUTH){
		 
			ResponseAuthWlogin responseAuthWlogin = (ResponseAuthWlogin) client.getByClass(
					"ResponseAuthWlogin", new ResponseAuthWlogin());
 
			byte[] ksid = responseAuthWlogin.ksid;
			if(ksid != null && ksid.length > 0)
				GlobalManagerImpl.writeKsid(ksid);
			account.setCur_AuthPic_sid(responseAuthWlogin.vpic_sid);
			account.setSvrSeqNo(AuthResp.getSvrSeqNo());
			image = responseAuthWlogin.vpic_bin;
			notestr = responseAuthWlogin.vpic_tips;
			from.setBusinessFail(2002);
			from.extraData.putByteArray("pic", responseAuthWlogin.vpic_bin);
			from.extraData.putString("notestr", responseAuthWlogin.vpic_tips);
		}else if(AuthResp.cmd == WLOGIN_CMD_CHANGE_ACCOUNT){
			 
			from.extraData.putString("uin", AuthResp.uin);
		}
		// Recorded for every command, including those not matched above, so getCurrentVerifySsoSeq
		// reflects the latest challenge.
		account.setCurVerifySsoSeq(from.getRequestSsoSeq());
		// getVerifyCode and getReferVerifyCode send this as their request id and header seq.
		account.setLoginWupSeq(client.getRequestId());
		if(a==null){
			try {
				callbacker.onRecvFromMsg(from);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}else{
			a.onLoginRecvVerifyCode(account.getUin(), image, notestr);
		}
	}
	
	/**
	 * Returns -1 when no login is in progress for the uin.
	 */
	public static int getCurrentVerifySsoSeq(String uin){
		Account account = tempAccounts.get(uin);
		return account!=null?account.getCurVerifySsoSeq():-1;
	}
	
	/**
	 * Command ids in RespondHeader.cmd. WLOGIN_CMD_LOGIN and WLOGIN_CMD_LOGIN_SUCC share the value
	 * 0, so the switch treats a command-0 reply as login success and handleAuthenticode treats it
	 * as a login challenge.
	 */
	private static final int WLOGIN_CMD_WLOGIN_AUTH = 0x0E;
	private static final int WLOGIN_CMD_CHANGE_NAMEANDUIN = 0x0D;
	private static final int WLOGIN_CMD_CHANGE_TOKEN = 0x0C;
	private static final int WLOGIN_CMD_CHANGE_ACCOUNT = 0x08;
	private static final int WLOGIN_CMD_CHANGE_MAIL_ACCOUNT = 0x0A;
	private static final int ACCOUNT_CMD_GETST = 0x09;
	private static final int WLOGIN_CMD_LOGIN = 0x00;
	private static final int WLOGIN_CMD_VERIFY_PIC = 0x0001;
	private static final int WLOGIN_CMD_REFRESHVPIC_RESP = 0x0002;
	private static final int WLOGIN_CMD_LOGIN_SUCC = 0x0000;
	private static final int WLOGIN_CMD_ST_VERIFY = 0x000F;

	/**
	 * Copies optional fields from a successful login reply onto the account: signature types 1, 3
	 * and 8, the main account when nFlag is 2, and the face id, age, gender and nickname.
	 */
	private static void decodeWLoginSuccResp(UniPacket client,Account account){
		RespondCustomSig sig = (RespondCustomSig)client.getByClass(WUP_AUTH_RESOPNSE_CustomSig_PACKETNAME, new RespondCustomSig());
		if(sig != null){
			for(int i=0;i<sig.SigList.size();i++){
				CustomSigContent content =(CustomSigContent) sig.SigList.get(i);
				if(content.ulSigType==1){//MINI_CKEY_TYPE
					account.setMiniA2(content.SigContent);
				}else if(content.ulSigType == 3){//LSKEY_TYPE
					account.setA8(content.SigContent);
				}else if(content.ulSigType == 8){//TICKET_TYPE
					account.setSTweb(content.SigContent);
				}
			}
		}
		
		UserMainAccount userMainAccount = (UserMainAccount)client.getByClass("UserMainAccount", new UserMainAccount());
		if(userMainAccount!=null&&userMainAccount.nFlag==2){
			account.setMainAccount(userMainAccount.MainAccount);
		}
		
		UserSimpleInfo userSimpleInfo = (UserSimpleInfo)client.getByClass("UserSimpleInfo", new UserSimpleInfo());
		if(userSimpleInfo!=null){
			account.setFaceId(userSimpleInfo.wFaceId);
			account.setAge(userSimpleInfo.cAge);
			account.setGender(userSimpleInfo.cGender);
			account.setNickName(userSimpleInfo.NickName);
		}
	}
	
	/**
	 * Finishes a login. It moves the temp account into _Accounts, derives the keys, marks the
	 * account alive, persists it and registers its keys with CodecWarpper. It may make it the main
	 * user or broadcast it for sync, then tells the listener with a SimpleAccount that carries any
	 * extras in map.
	 */
	private static void decodeLoginSuccResp(FromServiceMsg from,RespondHeader AuthResp,IBaseActionListener callbacker,Map<String, String> map){
		LoginActionListener a= null;
		if(callbacker instanceof LoginActionListener){
			a = (LoginActionListener) callbacker;
		}
		// The account is keyed by the reply's uin, so a reply for a uin without a temp entry is
		// only logged and the listener gets no callback.
		Account account = tempAccounts.remove(from.getUin());
		
		if(account==null){
			QLog.e(tag, "can not find account "+from.getUin()+" info.");
			return;
		}
		// Must happen before storeAccount, which looks the account up in _Accounts.
		addAccount(account);
		
		// handleAuthSucc returns false only for a null account, so in practice the account is
		// always marked alive and stored here.
		if(handleAuthSucc(AuthResp, account)){
			long now = System.currentTimeMillis();
			account.setAlive(true);
			account.setLoginTime(now);
			CodecWarpper.setAccountKey(account.getUin(), new byte[0], account.getA2(), account.getA3(), account
					.getD1(), account.getD2(), account.getS2(), account.getKey(), new byte[0],account.getSid());
			storeAccount(account.getUin());
			// A main user requested through setTrySetMainUser becomes the main user only once that
			// uin has actually logged in.
			if(trySetMainUser!=null&&trySetMainUser.equals(account.getUin())){
				setMainUser(account.getUin());
			}
			// A sync failure is only logged; the login is still reported as successful.
			if (account.isShare()) {
				int i = syncAccount(account);
				if (i<1) {
					QLog.d(tag, "send sync account broadcast failed.result is "+i);
				}

			}
		}
		SimpleAccount simple = account.getSimpleAccount();
		// Extras become SimpleAccount attributes, e.g. the "KEY_TYPE.CKEY" entry from decodeCkey.
		if(map!=null){
			Iterator<Entry<String, String>> iterator = map.entrySet().iterator();
			while(iterator.hasNext()){
				Entry<String, String> next = iterator.next();
				simple.setAttribute(next.getKey(), next.getValue());
			}
		}
		// Plain listeners get a synthetic reply with code 1000 and the SimpleAccount as its
		// payload, while LoginActionListener gets onLoginSucc.
		if(a==null){
			try {
				FromServiceMsg newFrom = Utils.constructResponse(from.getUin(), from.getServiceCmd(), from.getAppId(), 1000, 1000, "", simple);
				callbacker.onRecvFromMsg(newFrom);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}else{
			a.onLoginSucc(simple);
		}
	}
	/**
	 * Keeps the stored account but marks it logged out and persists that, so isUserLogined, getA2
	 * and the encrypted getters return false or null until the next login.
	 */
	public static void setAccountNoLogin(String uin) {
		Account account = getAccount(uin, true);
		if(account!=null){
			account.setAlive(false);
			CodecWarpper.removeAccountKey(uin);
			storeAccount(uin);
		}
	}
	
	/**
	 * Stores the caller's serialized SimpleAccount on the account and persists it; unknown uins
	 * are ignored.
	 */
	public static void setSimpleAccount(SimpleAccount simpleAccount) {
		Account account = getAccount(simpleAccount.getUin(), true);
		if(account!=null){
			account.setSimpleStore(simpleAccount.toStoreString());
			storeAccount(account.getUin());
		}
	}
	
	/**
	 * The uin must already be in _Accounts (or loadable) or this throws. It writes under
	 * KEY_ACCOUNT_HEAD plus uin, the prefix loadUser reads back.
	 */
	private static void storeAccount(String uin) {
		Account account = getAccount(uin,true);
		String accountString = account.toStoreString();
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_HEAD+account.getUin(), accountString);
		QLog.d(tag, "save account:"+account.getUin());
	}
	
	/**
	 * Takes the string format that handlerAccountSyncReq sends and loadUser parses, replaces any
	 * in-memory account with the same uin, persists it, registers its keys and returns the uin.
	 */
	public static String parseAndStroreAccount(String accountString){
		Account account = Account.parseAccount(accountString);
		_Accounts.put(account.getUin(), account);
		storeAccount(account.getUin());
		CodecWarpper.setAccountKey(account.getUin(), 
				new byte[0], 
				account.getA2(), 
				account.getA3(), 
				account.getD1(), 
				account.getD2(), 
				account.getS2(), 
				account.getKey(), 
				new byte[0],
				account.getSid());
		QLog.d(tag, "sync account "+account.getUin()+" succ.");
		return account.getUin();
	}
	
	/**
	 * Derives the session keys from the header. D1 is decrypted with S2 into a 16-byte key plus
	 * A2. A3 is decrypted with that key into a length-prefixed D2, a 4-byte key and a sid. The
	 * result is true whenever the account is non-null, even if the key block ends early.
	 */
	private static boolean handleAuthSucc(RespondHeader AuthResp,Account account){
		boolean returnValue=false;
		Cryptor cryptor = new Cryptor();
		if (account != null) {
			account.setD1(AuthResp.getD1());
			QLog.d(tag, "decode userAuthKey.D1");
			account.setA3(AuthResp.getA3());

			byte[] dekey = account.getS2();
			QLog.d(tag, "decode userAuthKey.S2");
			// S2 must be the value set by getNewWLoginBytes for this login attempt; a different S2
			// gives unusable keys.
			byte[] A2temp = cryptor.decrypt(AuthResp.D1, dekey);
			byte[] keytemp = new byte[16];
			// A decrypted D1 of 80 bytes yields a 16-byte key and a 64-byte A2.
			byte[] newA2 = new byte[A2temp.length - 16];
			copyData(keytemp, 0, A2temp, 16);
			copyData(newA2, 0, A2temp, 16, A2temp.length - 16);
			account.setA2(newA2);
			

			byte[] D2_key_sid = null;
			// The key taken from D1 decrypts A3, so A2 and the key must be split before this step.
			D2_key_sid = cryptor.decrypt(AuthResp.getA3(), keytemp);

				ByteArrayInputStream bais = new ByteArrayInputStream(
						D2_key_sid);
				DataInputStream dis = new DataInputStream(bais);
				try {
 
					// The D2 length counts its own 4-byte field: a value of 68 means 64 bytes of
					// D2 follow.
					int d2Length = dis.readInt();
					if (d2Length < 4 || d2Length - 4 > dis.available()) {
						throw new IOException("invalid d2 length " + d2Length);
					}
 
					byte[] d2 = new byte[d2Length - 4];
					dis.read(d2);
					account.setD2(d2);
 
					// Only four key bytes are sent; they are padded with twelve zero bytes into
					// the 16-byte account key below.
					byte[] key = new byte[4];
					dis.read(key);
 
					if(AuthResp.result!=10){
						// A sid length of 0 in the header falls back to 24 bytes.
						int sidLen = AuthResp.sidLen!=0?AuthResp.sidLen:24;
						if (sidLen < 0 || sidLen > dis.available()) {
							throw new IOException("invalid sid length " + sidLen);
						}
						byte[] sid = new byte[sidLen];
						dis.read(sid);
						account.setSid(new String(sid));
					}else{
						account.setSid("");
					}
 
					byte[] key16 = new byte[16];
					copyData(key16, 0, key, key.length);
					account.setKey(key16);
 
				} catch (IOException e) {
					// a truncated key block keeps whatever was read so far
				} finally {
					try {
						bais.close();
						dis.close();
					} catch (Exception e) {
					}
				}
				// Set after the try, so partly decoded keys still count as success.
				returnValue=true;
			}
		return returnValue;
	}
	/**
	 * Returns null when no main user is set, including after clearMainUser stored an empty string.
	 */
	public static SimpleAccount getMainUser(){
		if(mainUserUin!=null&&mainUserUin.length()>0){
			return getUser(mainUserUin);
		}
		return null;
	}
	/**
	 * Updates memory and the persisted main-user value together so they stay the same after
	 * loadUser.
	 */
	public static void setMainUser(String uin){
		mainUserUin=uin;
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_MAIN, mainUserUin);
	}
	public static void clearMainUser(){
		mainUserUin="";
		GlobalManagerImpl.getNativeConfigStore().setConfig(KEY_ACCOUNT_MAIN, mainUserUin);
	}
	
	/**
	 * Compared with the uin of each successful login in decodeLoginSuccResp. It is not cleared
	 * afterwards, so a later login of the same uin sets it as main user again.
	 */
	static String trySetMainUser;
	public static void setTrySetMainUser(String uin){
		trySetMainUser=uin;
	}		
                                                          	
	/**
	 * Mappings are persisted under this prefix plus "_" plus the resolved uin.
	 */
	static String uinMappingKey="__loginSdk_uinMapping";
	/**
	 * Maps a resolved uin to the name the login was started with, as written by saveUinMapping.
	 */
	static ConcurrentHashMap<String, String> uinMapping = new ConcurrentHashMap<String, String>();
	/**
	 * Sends the serialized account to the requesting listener as a success reply; unknown uins get
	 * no reply.
	 */
	public static void handlerAccountSyncReq(ToServiceMsg request) {
		Account account = getAccount(request.uin, true);
		if(account!=null){
			FromServiceMsg from = new FromServiceMsg(request.uin, request.serviceCmd);
			from.addAttribute(from.serviceCmd, account.toStoreString());
			from.setMsgSuccess();
			try {
				request.actionListener.onActionResult(from);
			} catch (Exception e) {
				QLog.e(tag, "send account sync resp error", e);
			}
		}
	}
	/**
	 * Returns A2 encrypted with the caller's key, or null when the uin or key is empty or the
	 * account is not logged in.
	 */
	public static byte[] getEncryptedA2(String uin,byte[] key){
		byte[] secret=null;
		if(uin==null||uin.length()==0||key==null||key.length==0){
			return secret;
		}
		Account account = getAccount(uin,true);
		if(account!=null&&account.isAlive()){
			Cryptor cryptor = new Cryptor();
			secret=cryptor.encrypt(account.getA2(), key);
		}
		return secret;
	}
	
	/**
	 * Same checks as getEncryptedA2, but encrypts A3.
	 */
	public static byte[] getEncryptedA3(String uin,byte[] key){
		byte[] secret=null;
		if(uin==null||uin.length()==0||key==null||key.length==0){
			return secret;
		}
		Account account = getAccount(uin,true);
		if(account!=null&&account.isAlive()){
			Cryptor cryptor = new Cryptor();
			secret=cryptor.encrypt(account.getA3(), key);
		}
		return secret;
	}
	/**
	 * Returns null when the uin was never reached through a name or account lookup.
	 */
	public static String getUinMapping(String uin){
		return uinMapping.get(uin);
	}
	/**
	 * Maps the uin from the reply to the uin from the request, i.e. the resolved uin to the
	 * original name, and persists it so loadUser can restore it.
	 */
	private static void saveUinMapping(String uin,RespondHeader AuthResp) {
		if(uin!=null){
			uinMapping.put(AuthResp.uin, uin);
			GlobalManagerImpl.getNativeConfigStore().setConfig(uinMappingKey+"_"+AuthResp.uin, uin);
		}
	}
	/**
	 * Returns the raw A2 of a logged-in account, or null for an empty uin or a logged-out account.
	 */
	public static byte[] getA2(String uin) {
		byte[] secret=null;
		if(uin==null||uin.length()==0){
			return secret;
		}
		Account account = getAccount(uin,true);
		if(account!=null&&account.isAlive()){
			secret=account.getA2();
		}
		return secret;
	}
	
	/**
	 * Receives the reply to the name exchange sent by changeUinAndLogin and, on success, sends the
	 * real login for the returned uin to the original listener src.
	 */
	static class ChangeUinLoginCallbacker extends ActionListener {
		IBaseActionListener src;
		ToServiceMsg msg;
		byte[] pwdMD5;
		boolean isSyncUser;
 
		/**
		 * LoginActionListener gets onSendLoginMsgError; other listeners get a synthetic reply with
		 * code 1009.
		 */
		public void onSendMsgError(ToServiceMsg to, int errorCode,String errorMsg) {
			if(src instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)src;
				l.onSendLoginMsgError(to.getUin(), errorCode, errorMsg);
			}else{
				FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1009, 1009, "发送失败", null);
				try {
					src.onRecvFromMsg(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}

		/**
		 * The synthetic timeout reply is built in both cases but only sent to plain listeners;
		 * LoginActionListener gets onLoginTimeout.
		 */
		public void onWaiteRespTimeout(ToServiceMsg to) {
			FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1002, 1002, "超时", null);
			if(src instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)src;
				l.onLoginTimeout(to.getUin());
			}else{
				try {
					src.onRecvFromMsg(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}
 
		/**
		 * Success means HandlerLoginResp has already put the resolved uin under the service
		 * command attribute. A uin of "0" or none counts as a failed exchange. A failure with
		 * business code 2002 is a picture challenge and goes to the listener as such.
		 */
		public void onRecvResp(ToServiceMsg to, FromServiceMsg from) {
			if(from.isSuccess()){
				// A cast error here would mean the attribute held something other than the uin
				// string set in the name-exchange branch.
				String uin=(String) from.getAttribute(from.getServiceCmd());
				if(uin!=null&&!uin.equals("0")){
					if(!tempAccounts.containsKey(uin)){
						addAccount(uin);
					}
					// The original message is reused for the login, so its extras (__buFlag,
					// __businessType) and app id carry over.
					msg.serviceCmd=CMD_LOGIN_AUTH;
					msg.serviceName="";
					msg.uin=uin;
					// An empty sigSession is sent when the exchange reply had none.
					byte[] sigSession = new byte[0];
					if(from.getAttribute("__base_tag_sigSession")!=null){//用新的sigSession
						sigSession = (byte[])from.getAttribute("__base_tag_sigSession");
					}
					try {
						msg.setRequestSsoSeq(from.getRequestSsoSeq());
						msg.actionListener=src;
						// getKey is false, so the login header uses command 14 and the server seq
						// saved on the temp account by the name-exchange reply. __buFlag defaults
						// to 16 and __businessType (passed as TrafficBitmap) to 0.
						AccountCenterImpl.sendLoginMsg(msg, pwdMD5, isSyncUser,msg.extraData.getInt("__buFlag", 16),msg.extraData.getInt("__businessType", 0),false,sigSession);
					} catch (Exception e) {
						QLog.e(tag, "create login msg error ", e);
						FromServiceMsg fromServiceMsg = Utils.constructResponse(msg.getUin(), msg.serviceCmd, msg.getAppId(), 1009, 1009, "发送登录请求失败", null);
						onChangeAccountError(fromServiceMsg);
					}
				}else{
					// The failure reply is built from the exchange request, not from msg.
					FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1001, 1001, "换取帐号失败", null);
					try {
						src.onRecvFromMsg(fromServiceMsg);
					} catch (RemoteException e) {
						QLog.e(tag, e.toString(), e);
					}
				}
			}else{
				// 2002 is the business failure code handleAuthenticode sets, so the image and tip
				// are read from the reply extras it filled.
				if(from.getBusinessFailCode() == 2002 ){
			 
					LoginActionListener a = null;
					if (src instanceof LoginActionListener) {
						a = (LoginActionListener) src;
					}
					if(a==null){
						try {
							src.onRecvFromMsg(from);
						} catch (RemoteException e) {
							QLog.e(tag, e.toString(), e);
						}
					}else{
						a.onLoginRecvVerifyCode(from.getUin(), from.extraData.getByteArray("pic") , from.extraData.getString("notestr"));
					}
				}else{
					onChangeAccountError(from);
				}
			}
 
		}
        
		/**
		 * Reports the failure under msg's uin and command, which after a resolved uin are the
		 * rewritten login values.
		 */
		private void onChangeAccountError(FromServiceMsg from){
			if(src instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)src;
				l.onLoginFailed(msg.getUin(), from.getBusinessFailCode(), from.getBusinessFailMsg());
			}else{
				FromServiceMsg fromServiceMsg = Utils.constructResponse(msg.getUin(), msg.serviceCmd, msg.getAppId(), from.getResultCode(), from.getBusinessFailCode(), from.getBusinessFailMsg(), null);
				try {
					src.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}
		
	}
	
	
	/**
	 * Receives the reply to sendMicblogLogin. Unlike ChangeUinLoginCallbacker it decodes the raw
	 * reply itself to get the uin, then sends a normal login without sync or sigSession under a
	 * new SSO seq.
	 */
	static class MicroblogLoginCallbacker extends ActionListener {
		IBaseActionListener src;
		ToServiceMsg msg;
		byte[] pwdMD5;

		public void onSendMsgError(ToServiceMsg to, int errorCode,String errorMsg) {
			FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1009, 1009, "发送失败", null);
			try {
				src.onRecvFromMsg(fromServiceMsg);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}

		public void onWaiteRespTimeout(ToServiceMsg to) {
			FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1002, 1002, "超时", null);
			try {
				src.onRecvFromMsg(fromServiceMsg);
			} catch (RemoteException e) {
				QLog.e(tag, e.toString(), e);
			}
		}

		/**
		 * A uin of "0" or none is reported with code 1001. A transport failure goes straight to
		 * onChangeAccountError.
		 */
		public void onRecvResp(ToServiceMsg to, FromServiceMsg from) {
			if(from.isSuccess()){
				UniPacket client = new UniPacket(true);
				client.setEncodeName("UTF-8");
				client.decode(from.getWupBuffer());
				// The header is read directly from the wup buffer, so this does not depend on the
				// attribute that HandlerLoginResp adds.
				RespondHeader authResp = (RespondHeader)client.getByClass(WUP_AUTH_RESOPNSE_HEADER_PACKETNAME, new RespondHeader());
				String uin = authResp.uin;
				if(uin!=null&&!uin.equals("0")){
					if(!tempAccounts.containsKey(uin)){
						addAccount(uin);
					}
					msg.serviceCmd=CMD_LOGIN_AUTH;
					msg.serviceName="";
					msg.uin=uin;
					try {
						// A new seq is taken here, unlike the name-exchange path, which reuses the
						// exchange request's seq.
						int seq = GlobalManager.getSeqFactory().incrementAndGet();
						msg.setRequestSsoSeq(seq);
						msg.actionListener=src;
						try {
							// Errors from sending the login are logged here, so the outer catch,
							// which reports the failure to the listener, is not reached for them.
							AccountCenterImpl.sendLoginMsg(msg, pwdMD5, false,msg.extraData.getInt("__buFlag", 16),msg.extraData.getInt("__businessType", 0),false,new byte[0]);
						} catch (Exception e) {
							QLog.e(tag, e.toString(), e);
						}
					} catch (Exception e) {
						QLog.e(tag, "create login msg error ", e);
						onChangeAccountError(from);
					}
				}else{
					FromServiceMsg fromServiceMsg = Utils.constructResponse(to, 1001, 1001, "账户未开通微博", null);
					try {
						src.onRecvFromMsg(fromServiceMsg);
					} catch (RemoteException e) {
						QLog.e(tag, e.toString(), e);
					}
				}
			}else{
				onChangeAccountError(from);
			}
		}
 
		/**
		 * LoginActionListener always gets code 1007 with a fixed message naming the uin, whatever
		 * the actual failure; plain listeners get the reply's own result and failure codes.
		 */
		private void onChangeAccountError(FromServiceMsg from){
			if(src instanceof LoginActionListener){
				LoginActionListener l = (LoginActionListener)src;
				l.onLoginFailed(msg.getUin(), 1007, "未发现账户"+msg.getUin()+"对应的信息");
			}else{
				FromServiceMsg fromServiceMsg = Utils.constructResponse(msg.getUin(), msg.serviceCmd, msg.getAppId(), from.getResultCode(), from.getBusinessFailCode(), from.getBusinessFailMsg(), null);
				try {
					src.onActionResult(fromServiceMsg);
				} catch (RemoteException e) {
					QLog.e(tag, e.toString(), e);
				}
			}
		}

	}
}
