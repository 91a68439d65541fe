/*
 * Posts short text to a microblog service through BaseServiceHelper and tracks the login state
 * that posting needs. The single instance is built on the first getInstance call: its constructor
 * starts a SendMicroThread and wires a ForwardActionListener, a ForwardLoginListener filter and
 * the service helper. enqueueMessage adds messages to pendingMessages and wakes threads waiting on
 * lock, and sendQueued hands a message to sendMicroMessage, which trims, encodes and sends it.
 * checkLogin and login start authentication; responses passed to dispatchServiceResponse are
 * reported as numbered messages to RssContant.currentHandle.
 */
package com.galrotec.datamodel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.Toast;

import com.qq.jce.wup.TafUniPacket;
import com.qq.jce.wup.UniAttribute;
import com.qq.jce.wup.UniPacket;
import com.galrotec.RssContant;
import com.galrotec.net.INetMessage;
import com.galrotec.net.MicroMessage;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.helper.MulRpcProxyUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseServiceHelper;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.MsgCodeFilterController;

import java.util.Vector;

public class RssForwardMicroData {
	// App id registered with the base service
	public static int appId = 0;
	private static RssForwardMicroData instance = null;
	/**
	 * A zero-length array used only as the monitor for the notifyAll in enqueueMessage.
	 */
	static int[] lock = new int[0];
	private BaseActionListener actionListener;
	private Context context;
	private MsgCodeFilterController filter = null;
	private SendMicroThread sendThread = null;
	private boolean initialized = false;
	private boolean ready = false;
	private String loggedAccount = null;
	private String loggedPassword = null;
	private BaseServiceHelper serviceHelper = null;
	private Bitmap picture = null;
	private ImageView imageView = null;
	private String sid = null;
	String account = null;
	private String password = null;
	boolean loggedIn = false;
	public Vector pendingMessages = null;
	public volatile boolean canSend = false;
	private int retries = 0;

	/**
	 * The send thread starts before init builds the service helper, so the thread already holds
	 * this object while helper setup runs.
	 */
	private RssForwardMicroData() {
		this.pendingMessages = new Vector();
		this.sendThread = new SendMicroThread(this);
		this.sendThread.start();
		init();
	}

	// Gives the send thread access to the private sender.
	static void sendQueued(RssForwardMicroData data, INetMessage message) {
		data.sendMicroMessage(message);
	}

	// Gives the listeners access to the private response handler.
	static void dispatchServiceResponse(RssForwardMicroData data, FromServiceMsg msg) {
		data.handleServiceResponse(msg);
	}

	private void sendMicroMessage(INetMessage message) {
		if (message != null) {
			MicroMessage microMessage = (MicroMessage) message;
			// The key counts twice and the value once. For example, a 150-char key with a 20-char
			// value weighs 150*2+20 = 320.
			int weightedLength = microMessage.getKey().length() * 2
					+ microMessage.getValue().length();
			String text = null;
			// Trimming applies only when the value is under 280 chars, and then cut never exceeds
			// the key length, since 2k+v-280 <= 2k whenever v <= 280. An odd excess rounds down,
			// so a weight of 321 ends at 281. A value of 280 chars or more is sent untrimmed.
			if ((weightedLength > 280 && microMessage.getValue().length() < 280)) {
				// Cut the end of the text so the weighted length fits 280.
				StringBuffer buffer = new StringBuffer(microMessage.getKey());
				// Reversing, dropping the first cut chars and reversing back removes the last cut
				// text chars. In the example, cut = 20 leaves 130*2+20 = 280.
				buffer.reverse();
				int cut = (weightedLength - 280) / 2;
				buffer = new StringBuffer(buffer.substring(
						cut, buffer.length()));
				buffer.reverse();
				text = buffer.toString() + microMessage.getValue();
			} else {
				text = microMessage.getKey() + microMessage.getValue();
			}
			// The request carries the account from getAccount and asks for a callback. A
			// RemoteException is printed and the message is not resent.
			byte[] packet = getInstance().encodeMicroMessage(text);
			ToServiceMsg toServiceMsg = new ToServiceMsg(
					BaseConstants.MAIN_SERVICE, getInstance().getAccount(),
					"MBService.cannon");
			toServiceMsg.setNeedCallback(true);
			toServiceMsg.putWupBuffer(packet);
			try {
				this.serviceHelper.sendMsg(toServiceMsg);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public static RssForwardMicroData getInstance() {
		if (instance == null)
			instance = new RssForwardMicroData();
		return instance;
	}

	private void handleServiceResponse(FromServiceMsg msg) 
	{
		// Code 1002 is checked before the command, so it maps to 10008 for any command. For
		// login.auth, 1000 sets loggedIn and sends 10005, 2001 sends 10017 and 2005 sends 10018,
		// while other codes send nothing. Outside login.auth, only 2001 is reported.
		if (msg.getResultCode() == 1002) {
			RssContant.currentHandle.sendEmptyMessage(10008);
			return;
		}
		if (msg.serviceCmd.equals("login.auth")) {
			if (msg.getResultCode() == 1000) {
				this.loggedIn = true;
				RssContant.currentHandle.sendEmptyMessage(10005);
			} else if (msg.getResultCode() == 2001) {
				RssContant.currentHandle.sendEmptyMessage(10017);
			} else if (msg.getResultCode() == 2005) {
				RssContant.currentHandle.sendEmptyMessage(10018);
			}
		}else if (msg.getResultCode() == 2001) {
			RssContant.currentHandle.sendEmptyMessage(10017);
		}
	}

	private void initActionListener() {
		actionListener = new ForwardActionListener(this);
	}

	private void initFilter() {
		this.filter = new ForwardLoginListener(this);
	}

	/**
	 * Reads iRet from the decoded packet; unboxing throws NullPointerException when iRet is
	 * absent.
	 */
	public int decodeResultCode(byte[] data) {
		TafUniPacket packet = new TafUniPacket();
		packet.setEncodeName("utf8");
		packet.decode(data);
		return (Integer) packet.get("iRet");
	}

	
	public BaseServiceHelper getServiceHelper() {
		return this.serviceHelper;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	/**
	 * Null messages are ignored. The add and the notifyAll both run while holding lock, as
	 * notifyAll requires.
	 */
	public void enqueueMessage(INetMessage message) {
		synchronized (lock) {
			if ((message != null) && (this.pendingMessages != null)) {
				this.pendingMessages.addElement(message);
				lock.notifyAll();
			}
			return;
		}
	}

	/**
	 * Decodes the pic bytes into the Bitmap that getPicture returns, then sends 10016.
	 */
	public void onPictureReceived(FromServiceMsg msg) {
		byte[] picture = msg.extraData.getByteArray("pic");
		this.picture = BitmapFactory.decodeByteArray(picture, 0,
				picture.length);
		RssContant.currentHandle.sendEmptyMessage(10016);
	}

	
	public void setServiceHelper(BaseServiceHelper serviceHelper) {
		this.serviceHelper = serviceHelper;
	}

	
	public void setReady(boolean ready) {
		this.ready = ready;
	}

	/**
	 * Builds a postMsg request for MicroBlogServer carrying the current sid. The text goes into a
	 * nested UniAttribute whose encoded bytes are stored under cannon.
	 */
	public byte[] encodeMicroMessage(String content) {
		UniPacket uniPacket = new UniPacket();
		uniPacket.setEncodeName("UTF-8");
		uniPacket.setServantName("MicroBlogServer");
		uniPacket.setFuncName("postMsg");
		uniPacket.put("licence", "YOUR_LICENCE_KEY".getBytes());
		uniPacket.put("sid", this.sid);
		uniPacket.put("version", Integer.valueOf(999));
		uniPacket.put("Q-UA", "IQRSS10_B1/0460&NA/NA&NA&ADR&NA&NA&V2");
		UniAttribute uniAttribute = new UniAttribute();
		uniAttribute.setEncodeName("UTF-8");
		uniAttribute.put("postType", Integer.valueOf(0));
		uniAttribute.put("content", content);
		uniPacket.put("cannon", uniAttribute.encode());
		return uniPacket.encode();
	}

	public String getLoggedAccount() {
		return this.loggedAccount;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getLoggedPassword() {
		return this.loggedPassword;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isReady() {
		return this.ready;
	}

	public Bitmap getPicture() {
		return this.picture;
	}

	public ImageView getImageView() {
		return this.imageView;
	}

	public boolean isLoggedIn() {
		return this.loggedIn;
	}

	/**
	 * Order matters: the listener and filter must exist before setFilter, and the helper is
	 * created with a listener that already has its filter.
	 */
	public void init() {
		initActionListener();
		initFilter();
		this.actionListener.setFilter(this.filter);
		this.serviceHelper = BaseServiceHelper.getBaseServiceHelper(appId, this.actionListener);
		setServiceHelper(this.serviceHelper);
	}

	/**
	 * Returns false when the base service is missing, after sending 10007 and starting its update,
	 * or when an exception occurs; otherwise it returns true, even if no status came back. A null
	 * status attribute or status 2001 starts login, 1000 marks the user logged in and sends 607,
	 * and other values do nothing.
	 */
	public boolean checkLogin()
    {
          boolean result = false;
          try
          {
                if (MulRpcProxyUtil.getBaseSeviceVersion(this.context) == -1)
                {
                      RssContant.currentHandle.sendEmptyMessage(10007);
                      MulRpcProxyUtil.updateBaseService(this.context);
                }
                else
                {
                      FromServiceMsg status = this.serviceHelper.isUserLogined(this.account);
                      if (status != null)
                      {
                            if (status.getAttribute("login.getStatus") == null)
                            {
                                  login();
                            }
                            else if (1000 == ((Integer)status.getAttribute("login.getStatus")).intValue())
                            {
                                  this.loggedIn = true;
                                  RssContant.currentHandle.sendEmptyMessage(607);
                            }
                        	else if (2001 == ((Integer)status.getAttribute("login.getStatus")).intValue())
                            {
                                  login();
                            }
                      }
                      else
                      {
                         Toast.makeText(this.context, "失败", 3).show();
                      }
                      result = true;
                }
          }
          catch (Exception e)
          {
                e.printStackTrace();
          }
          return result;
    }
	
	/**
	 * Does nothing unless account and password are both non-empty. The password is sent as MD5
	 * bytes. Once the call returns, the credentials move to loggedAccount and loggedPassword and
	 * the pending fields are cleared; the outcome arrives later through handleServiceResponse.
	 */
	public void login()
    {
          if (this.account == null || this.account.equals("") || this.password == null || this.password.equals(""))
                return;
          try
          {
                this.serviceHelper.login(this.account, MD5.toMD5Byte(this.password));
                this.loggedAccount = this.account;
                this.loggedPassword = this.password;
                this.account = null;
                this.password = null;
          }
          catch (RemoteException e)
          {
                e.printStackTrace();
          }
    }
	
	/**
	 * Uses the same base-service check as checkLogin. removeUser runs only for a non-empty
	 * account, and true means the service was present.
	 */
	public boolean logout()
    {
          boolean result = false;
          try
          {
                if (MulRpcProxyUtil.getBaseSeviceVersion(this.context) == -1)
                {
                      RssContant.currentHandle.sendEmptyMessage(10007);
                      MulRpcProxyUtil.updateBaseService(this.context);
                }
                else
                {
                      if (this.serviceHelper != null && this.account != null && this.account.length() > 0)
                            this.serviceHelper.removeUser(getInstance().getAccount());
                      result = true;
                }
          }
          catch (Exception e)
          {
                e.printStackTrace();
          }
          return result;
    }

	
	/**
	 * Unlike logout, sends no message and starts no update when the base service is missing, and
	 * returns nothing.
	 */
	public void logoutSilently()
	{
		try
		      {
		            if (MulRpcProxyUtil.getBaseSeviceVersion(this.context) != -1 && this.serviceHelper != null)
		            {
		                  if (this.account != null)
		                        if (this.account.length() > 0)
		                              this.serviceHelper.removeUser(getInstance().getAccount());
		            }
		      }
		      catch (Exception e)
		      {
		            e.printStackTrace();
		      }
	}

	/** Forgets the in-memory session: account, password, sid, login state and queued posts. */
	public void reset() {
		account = null;
		password = null;
		loggedAccount = null;
		loggedPassword = null;
		sid = null;
		loggedIn = false;
		ready = false;
		pendingMessages.clear();
	}

	public String getSid() {
		return this.sid;
	}

	public String getAccount() {
		return this.account;
	}

	public String getPassword() {
		return this.password;
	}

	/**
	 * Returns "" without touching sid when there is no reply or no login.getSid attribute;
	 * otherwise it stores and returns the new sid. An exception returns the previous sid, which
	 * may be null.
	 */
	public String fetchSid() {
		try {
			FromServiceMsg reply = this.serviceHelper
					.getSID(this.account);
			if ((reply == null)
					|| (reply.getAttribute("login.getSid") == null)) {
				return "";
			}
			this.sid = (String) reply.getAttribute("login.getSid");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.sid;
	}
}
