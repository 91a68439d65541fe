/*
 * Runs the client's request pipeline: init loads the stored id, config, accounts, server list and
 * phone identity, then starts a Sender thread and a TimeoutThread. Outgoing ToServiceMsg objects
 * go into a bounded queue through addSendMsg; Sender takes them one at a time, encodes them with
 * CodecWarpper and retries NetConnWrapper.sendData until it succeeds or the message's timeout
 * passes. Messages that need a callback are also kept in sendedMsg and registered with the
 * TimeoutDetector; a response removes them through onResp, otherwise the TimeoutThread hands them
 * to timeoutHandler. Verify-code replies are decoded and routed to listeners, with verifyToMsgMap
 * linking a local seq back to the original command. All state is static, so init must finish
 * before any send, which sendSsoMsg enforces through the inited flag.
 */
package com.tencent.qphone.base.kernel;

import KQQConfig.GetServerListReq;
import KQQConfig.GrayUinCheckReq;
import KQQConfig.SDKConfReq;
import KQQConfig.SignatureReq;

import Security.RequestHeader;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;

import android.content.Context;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.HexUtil;
import com.tencent.msf.boot.config.NativeConfigStore;
import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.HelperCallbacker;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GlobalManagerImpl
{
  /**
   * These two values and CONFIG_CMD_SERVERLIST_UPGRADE match the iCmdType literals written into
   * the config packets: 2 in getCheckConfigBytes and 8 in getSsoBytes.
   */
  public static final int CONFIG_CMD_SDK_CONFIG = 2;
  public static final int CONFIG_CMD_SDK_UPGRADE = 1;
  static final int CONFIG_CMD_SERVERLIST_UPGRADE = 8;
  static final String GrayUinProCheckCmd = "GrayUinPro.Check";
  public static final String SAVEPATH_KSID = "/sdcard/msf/id";
  public static final String SAVEPATH_KSID_PATH = "/sdcard/msf";
  public static final String WUP_REQUEST_SIGNATURE_PACKETNAME = "req";
  public static final String WUP_RESPONSE_SIGNATURE_PACKETNAME = "res";
  static int appid;
  static BaseApplication baseApplication;
  public static final String checkSsoTimeKey = "__loginSdk_checkssotime";
  private static final String extraAddSendQueueTime = "__extraAddSendQueueTime";
  public static final String getSsoTimeKey = "__loginSdk_ssotime";
  public static final String getiConfGetEspLastTimeKey = "__loginSdk_iConfGetEspLastTimeKe";
  public static final String getiConfSdkLastTimeKey = "__loginSdk_iConfSdkLastTimeKey";
  public static final String getiConfVersionKey = "__loginSdk_iConfVersionKey";
  static HelperCallbacker helperCallbacker;
  private static String imei;
  /**
   * Set only at the very end of init; until then sendSsoMsg(ToServiceMsg) throws instead of
   * queueing.
   */
  static AtomicBoolean inited = new AtomicBoolean();
  /**
   * Wall-clock millis of the last checkSso call; 0 means no check yet, which makes Sender run a
   * check before its first send.
   */
  static long lastCheckSsoTime = 0L;
  private static ConfigCallbacker cc = new ConfigCallbacker();
  static NativeConfigStore nativeConfigStore = null;
  static NetConnWrapper netConnWrapper;
  /**
   * Starts as an empty array, so when no id file exists readKsid still passes a non-null,
   * zero-length value to CodecWarpper.
   */
  public static byte[] ksid = new byte[0];
  /**
   * Maps the local seq given to a listener for a verify-code challenge to the service command that
   * triggered it, so the later verify reply can get its original command back.
   */
  private static ConcurrentHashMap<Integer, String> verifyToMsgMap = new ConcurrentHashMap<Integer, String>();
  /**
   * Messages still waiting for a response, keyed by SSO seq; removing an entry decides the
   * outcome, so whichever of onResp, sendMsgError or timeoutHandler removes it first is the only
   * path that reports it.
   */
  private static ConcurrentHashMap<Integer, ToServiceMsg> sendedMsg = new ConcurrentHashMap<Integer, ToServiceMsg>();
  /**
   * Bounded at 1000 entries; addSendMsg throws once it is full rather than blocking the caller.
   */
  private static LinkedBlockingQueue<ToServiceMsg> _waitSendQueue = new LinkedBlockingQueue<ToServiceMsg>(1000);
  private static String imsi = "";
  private static String networkOperatorName = "";
  public static final int sdkVersion = 217;
  public static int socketTimeout = 10000;
  public static final String ssoListKey = "__loginSdk_ssolist";
  static final String tag = "GlobalManagerImpl";
  public static final String wifiImsi = "00000";
  /**
   * Begins at a random value from 0 to 999, and every request, verify-code and gray check takes
   * the next value with incrementAndGet.
   */
  public static final AtomicInteger seqFactory = new AtomicInteger(new Random().nextInt(1000));
  static Sender sender = new Sender();
  static TimeoutThread timeoutThread = new TimeoutThread();
  static Object timeoutLock = new Object();
  /**
   * Read and written under timeoutLock so addSendMsg only calls notify while TimeoutThread is
   * actually parked in wait.
   */
  static AtomicBoolean isTimeoutThreadSleep = new AtomicBoolean();
  static TimeoutDetector<ToServiceMsg> td = new TimeoutDetector<ToServiceMsg>();
  /**
   * Counts timeouts in a row; the handler resets it to 0 when it passes
   * BaseConstants.continueTimeoutCount and closes the connection.
   */
  static AtomicInteger continueTimeoutCount = new AtomicInteger();
  /**
   * When this flag is false, the next timeout only sets it back to true and does not count as a
   * consecutive timeout.
   */
  static AtomicBoolean lastMsgHasResp = new AtomicBoolean(true);
  /**
   * Called by the TimeoutDetector for each expired message; it reports a timeout only if it can
   * still remove the message from sendedMsg.
   */
  static TimeoutHandler<ToServiceMsg> timeoutHandler = new TimeoutHandler<ToServiceMsg>()
  {
    public void handle(ToServiceMsg msg, long expireTime)
    {
      // A null result means a response or a send error already removed the message, so nothing
      // more is reported.
      ToServiceMsg timeoutMsg = (ToServiceMsg)GlobalManagerImpl.sendedMsg.remove(Integer.valueOf(msg.getRequestSsoSeq()));
      if (timeoutMsg != null)
      {
        QLog.d("GlobalManagerImpl", "found timeout msg " + timeoutMsg);
        // While suspended, the message has already been removed from tracking but no listener is
        // told.
        if (!GlobalManagerImpl.running.get())
        {
          QLog.e("GlobalManagerImpl", "mini sdk is suspended.");
          return;
        }
        if (!GlobalManagerImpl.lastMsgHasResp.get())
        {
          GlobalManagerImpl.lastMsgHasResp.set(true);
        }
        else
        {
          // too many timeouts in a row: drop the connection so it gets rebuilt
          int count = GlobalManagerImpl.continueTimeoutCount.incrementAndGet();
          // Example: if the limit is 3, the fourth consecutive timeout raises the count to 4,
          // resets it to 0 and closes the connection; a failure to close is only logged.
          if (count > BaseConstants.continueTimeoutCount)
            try
            {
              QLog.e("GlobalManagerImpl", "continueTimeoutCount is " + count + ",try close conn");
              GlobalManagerImpl.continueTimeoutCount.set(0);
              GlobalManagerImpl.netConnWrapper.closeConn();
            }
            catch (Exception e)
            {
              QLog.e("GlobalManagerImpl", e.toString(), e);
            }
        }
        // ActionListener gets its own timeout callback; any other listener gets a constructed
        // failure response with code 1002 through onRecvFromMsg.
        if ((timeoutMsg.actionListener instanceof ActionListener))
        {
          ((ActionListener)timeoutMsg.actionListener).onWaiteRespTimeout(timeoutMsg);
        }
        else if (timeoutMsg.actionListener != null)
        {
          FromServiceMsg fromServiceMsg = Utils.constructResponse(msg, 1002, 1002, "超时", null);
          try
          {
            timeoutMsg.actionListener.onRecvFromMsg(fromServiceMsg);
          }
          catch (RemoteException e)
          {
            QLog.e("GlobalManagerImpl", e.toString(), e);
          }
        }
        else
        {
          QLog.d("GlobalManagerImpl", "found null callbacker msg " + timeoutMsg);
        }
      }
    }
  };
  /**
   * Cleared outside this class to suspend sending; every send path and the timeout handler check
   * it and skip their work while it is false.
   */
  public static AtomicBoolean running = new AtomicBoolean(true);

  /**
   * Order matters: the id is loaded and handed to the codec first, and the config store is loaded
   * before its keys are read below. The two threads are started here, so a second call throws
   * IllegalThreadStateException from Thread.start.
   */
  public static void init(BaseApplication application, int appId, HelperCallbacker callbacker)
  {
    QLog.d("GlobalManagerImpl", "try init 217 LoginSdk");
    readKsid();
    NetConnInfoCenter.init();
    netConnWrapper = new NetConnWrapper();
    QLog.d("GlobalManagerImpl", "try netConnWrapper init");
    netConnWrapper.init(application);
    nativeConfigStore = new NativeConfigStore(application);
    nativeConfigStore.setSaveRootPath(KernelUtil.getSaveRootPath(application));
    QLog.d("GlobalManagerImpl", "try store init");
    nativeConfigStore.loadConfig(application, false);
    QLog.d("GlobalManagerImpl", "try userAccount init");
    AccountCenterImpl.loadUser();
    NetConnInfoCenter.loadDataCount();
    baseApplication = application;
    appid = appId;
    helperCallbacker = callbacker;
    NetConnWrapper.setMaxPackageSize(application.getMaxPackageSize());
    sender.start();
    timeoutThread.start();
    // Missing or empty values become "0", so lastCheckSsoTime is 0 and the first send triggers a
    // config check; a non-numeric stored value would make parseLong throw.
    String checkTime = nativeConfigStore.getConfig("__loginSdk_checkssotime");
    if ((checkTime == null) || (checkTime.length() == 0))
      checkTime = "0";
    lastCheckSsoTime = Long.parseLong(checkTime);
    String ssos = nativeConfigStore.getConfig("__loginSdk_ssolist");
    if ((ssos == null) || (ssos.length() == 0))
      ssos = "";
    // Entries are separated by ";" and empty pieces are skipped, so an empty config yields an
    // empty list rather than a bad endpoint.
    String[] ssoArray = ssos.split(";");
    ArrayList<EndpointKey> serviceLists = new ArrayList<EndpointKey>();
    for (String sso : ssoArray)
    {
      if (sso.length() > 0)
        serviceLists.add(EndpointKey.fromString(sso));
    }
    NetConnWrapper.setSso(serviceLists);
    // getSubscriberId and getNetworkOperatorName can throw, for example without phone permission;
    // the error is only logged and the old values stay.
    TelephonyManager telephonyManager = (TelephonyManager)application.getSystemService(Context.TELEPHONY_SERVICE);
    try
    {
      imsi = telephonyManager.getSubscriberId();
      networkOperatorName = telephonyManager.getNetworkOperatorName();
    }
    catch (Exception e)
    {
      QLog.e("GlobalManagerImpl", "get imsi error " + e, e);
    }
    // Keeps imsi non-null so later string use does not need a null check.
    if (imsi == null)
      imsi = "";
    QLog.d("GlobalManagerImpl", "imsi:" + imsi + " networkOperatorName:" + networkOperatorName);
    try
    {
      setImei(telephonyManager.getDeviceId());
    }
    catch (Exception e)
    {
      QLog.e("GlobalManagerImpl", "get imei error " + e, e);
      setImei(getRandomImei());
    }
    // Covers a device id that is null or empty without an exception, which the catch block above
    // does not handle.
    if ((imei == null) || (imei.length() == 0))
      setImei(getRandomImei());
    NetConnInfoCenter.registerConnectionChangeReceiver();
    inited.set(true);
    QLog.d("GlobalManagerImpl", "init 217 LoginSdk finished.");
  }

  /**
   * Builds 15 random decimal digits, each 0 to 9, so the result can start with 0, for example
   * "042517390186233".
   */
  public static String getRandomImei()
  {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < 15; i++)
      sb.append(new Random().nextInt(10));
    return sb.toString();
  }

  /**
   * Reads the id file once per call; a missing, empty or unreadable file leaves ksid unchanged,
   * and the current value is always passed to CodecWarpper.
   */
  public static void readKsid()
  {
    File file = new File("/sdcard/msf/id");
    if (file.exists())
    {
      FileInputStream in = null;
      try
      {
        in = new FileInputStream(file);
        // One read call fills at most 512 bytes, and only the count it returns is copied; a longer
        // file is cut to what that single read delivered.
        byte[] bytes = new byte[512];
        int count = in.read(bytes);
        if (count > 0)
        {
          ksid = new byte[count];
          System.arraycopy(bytes, 0, ksid, 0, count);
        }
      }
      catch (Exception e)
      {
        QLog.d("GlobalManagerImpl", "read ksid error.", e);
      }
      finally
      {
        if (in != null)
        {
          try
          {
            in.close();
          }
          catch (Exception e)
          {
          }
        }
      }
    }
    QLog.d("GlobalManagerImpl", "read ksid " + HexUtil.bytes2HexStr(ksid));
    CodecWarpper.setKsid(ksid);
  }

  /**
   * The field is updated before any file work, so the in-memory id changes even if writing fails;
   * the early return after a failed mkdirs skips CodecWarpper.setKsid, so only the field changes
   * then.
   */
  public static void writeKsid(byte[] ksid)
  {
    GlobalManagerImpl.ksid = ksid;
    File dir = new File("/sdcard/msf");
    if ((!dir.exists()) && (!dir.mkdirs()))
    {
      QLog.d("GlobalManagerImpl", "mkdir ksid path error");
      return;
    }
    File file = new File("/sdcard/msf/id");
    FileOutputStream out = null;
    try
    {
      out = new FileOutputStream(file);
      out.write(ksid);
    }
    catch (Exception e)
    {
      QLog.d("GlobalManagerImpl", "write ksid error.", e);
    }
    finally
    {
      if (out != null)
      {
        try
        {
          out.close();
        }
        catch (Exception e)
        {
        }
      }
    }
    QLog.d("GlobalManagerImpl", "write ksid " + HexUtil.bytes2HexStr(ksid));
    CodecWarpper.setKsid(ksid);
  }

  /**
   * Routes a business response by outcome: a successful reply to a ".__verify" command restores
   * the original command, fail code -10000 starts a verify-code challenge, -10007 reports a verify
   * timeout, and anything else goes straight to the listener.
   */
  public static void handleBusinessResp(ToServiceMsg to, FromServiceMsg from)
  {
    if (from.isSuccess())
    {
      if (to.serviceCmd.endsWith(".__verify"))
      {
        onRecvBusinCodeSucc(to, from, to.actionListener);
      }
      else
      {
        try
        {
          to.actionListener.onRecvFromMsg(from);
        }
        catch (RemoteException e)
        {
          QLog.e("GlobalManagerImpl", e.toString(), e);
        }
      }
    }
    else
    {
      int businessCode = from.getBusinessFailCode();
      if (businessCode == -10000)
      {
        onRecvBusinCode(to, from, to.actionListener);
      }
      else if (businessCode == -10007)
      {
        onRecvBusinCodeTimeout(from, to.actionListener);
      }
      else
      {
        try
        {
          to.actionListener.onRecvFromMsg(from);
        }
        catch (RemoteException e)
        {
          QLog.e("GlobalManagerImpl", e.toString(), e);
        }
      }
    }
  }

  public static void onRecvBusinCodeSucc(ToServiceMsg to, FromServiceMsg from, IBaseActionListener callbacker)
  {
    // The removed value is the command saved by onRecvBusinCode under this seq, so the reply
    // carries the original command instead of the ".__verify" one; if there is no entry, the
    // command becomes null.
    from.setServiceCmd(verifyToMsgMap.remove(Integer.valueOf(from.getRequestSsoSeq())));
    if ((callbacker instanceof BusinessActionListener))
    {
      ((BusinessActionListener)callbacker).onRecvBusinResp(to, from);
    }
    else
    {
      try
      {
        callbacker.onRecvFromMsg(from);
      }
      catch (RemoteException e)
      {
        QLog.e("GlobalManagerImpl", e.toString(), e);
      }
    }
  }

  /**
   * Decodes the challenge, gives it a new local seq and records the original command under that
   * seq; the caller has to pass this seq as ssoSeq to sendSubmitVerifyCodeBuf so
   * onRecvBusinCodeSucc or cancelVerifyCode can find the entry.
   */
  public static void onRecvBusinCode(ToServiceMsg to, FromServiceMsg from, IBaseActionListener callbacker)
  {
    FromServiceMsg newFrom = decodeVerifyCode(from);
    int verifyCodeLocalSeq = seqFactory.incrementAndGet();
    verifyToMsgMap.put(Integer.valueOf(verifyCodeLocalSeq), to.serviceCmd);
    // BusinessActionListener receives the decoded fields one by one; any other listener gets the
    // whole decoded message with its SSO seq replaced by the local seq.
    if ((callbacker instanceof BusinessActionListener))
    {
      BusinessActionListener businessListener = (BusinessActionListener)callbacker;
      int wupRequestId = newFrom.extraData.getInt("wupRequestId");
      String verifySid = newFrom.extraData.getString("verifySid");
      int verifyAppSeq = newFrom.extraData.getInt("verifyAppSeq");
      byte[] pic = newFrom.extraData.getByteArray("pic");
      businessListener.onRecvBusinCode(verifyCodeLocalSeq, wupRequestId, verifySid, verifyAppSeq, pic, newFrom.extraData.getString("notestr"));
    }
    else
    {
      try
      {
        newFrom.setRequestSsoSeq(verifyCodeLocalSeq);
        callbacker.onRecvFromMsg(newFrom);
      }
      catch (RemoteException e)
      {
        QLog.e("GlobalManagerImpl", e.toString(), e);
      }
    }
  }

  public static void onRecvBusinCodeTimeout(FromServiceMsg from, IBaseActionListener callbacker)
  {
    if (verifyToMsgMap.containsKey(from.getRequestId()))
      from.setServiceCmd(verifyToMsgMap.remove(Integer.valueOf(from.getRequestSsoSeq())));
    // Same split as the other verify callbacks: BusinessActionListener gets a dedicated timeout
    // callback, any other listener the raw response.
    if ((callbacker instanceof BusinessActionListener))
    {
      ((BusinessActionListener)callbacker).onRecvBusinCodeTimeout(from);
    }
    else
    {
      try
      {
        callbacker.onRecvFromMsg(from);
      }
      catch (RemoteException e)
      {
        QLog.e("GlobalManagerImpl", e.toString(), e);
      }
    }
  }

  /**
   * Builds a fresh response that keeps the ids of the original and fills extraData with the
   * picture, tip text, server seq, verify sid and WUP request id that onRecvBusinCode reads back.
   */
  public static FromServiceMsg decodeVerifyCode(FromServiceMsg response)
  {
    FromServiceMsg from = new FromServiceMsg(response.getAppId(), response.getRequestId(), response.getUin(), response.getServiceCmd());
    from.setRequestSsoSeq(response.getRequestSsoSeq());
    // Decodes the response's WUP buffer as UTF-8 and reads the header first, since its cmd field
    // decides which body class follows.
    UniPacket client = new UniPacket(true);
    client.setEncodeName("UTF-8");
    client.decode(response.getWupBuffer());
    RespondHeader respondHeader = client.getByClass("RespondHeader", new RespondHeader());
    String vpicSid = null;
    int svrSeqNo = 0;
    // Cases 0 and 2 supply tip text, case 1 does not; an unknown cmd leaves the sid null, the
    // server seq 0 and no picture, but the header's request id is still stored.
    switch (respondHeader.cmd)
    {
    case 0:
      RespondAuth respondAuth = client.getByClass("RespondAuth", new RespondAuth());
      vpicSid = respondAuth.vpic_sid;
      svrSeqNo = respondHeader.getSvrSeqNo();
      // All three challenge kinds mark the response as business failure 2002.
      from.setBusinessFail(2002);
      from.extraData.putByteArray("pic", respondAuth.vpic_bin);
      from.extraData.putString("notestr", respondAuth.vpic_tips);
      break;
    case 1:
      RespondVerifyPic respondVerifyPic = client.getByClass("RespondVerifyPic", new RespondVerifyPic());
      vpicSid = respondVerifyPic.vpic_sid;
      svrSeqNo = respondHeader.getSvrSeqNo();
      from.setBusinessFail(2002);
      from.extraData.putByteArray("pic", respondVerifyPic.vpic_bin);
      break;
    case 2:
      RespondRefreshVPic respondRefreshVPic = client.getByClass("RespondRefreshVPic", new RespondRefreshVPic());
      vpicSid = respondRefreshVPic.vpic_sid;
      svrSeqNo = respondHeader.getSvrSeqNo();
      from.setBusinessFail(2002);
      from.extraData.putByteArray("pic", respondRefreshVPic.vpic_bin);
      from.extraData.putString("notestr", respondRefreshVPic.vpic_tips);
      break;
    default:
      break;
    }
    from.extraData.putInt("verifyAppSeq", svrSeqNo);
    from.extraData.putString("verifySid", vpicSid);
    from.extraData.putInt("wupRequestId", respondHeader.requestID);
    QLog.d("GlobalManagerImpl", "rece businessVerifyCode seq:" + from.getRequestSsoSeq() + " uin:" + from.getUin() + " cmd:" + from.getServiceCmd() + " seqNo:" + svrSeqNo + " sid:" + vpicSid + " wupSeq:" + respondHeader.requestID);
    return from;
  }

  public static NetConnWrapper getNetConnWrapper()
  {
    return netConnWrapper;
  }

  public static BaseApplication getBaseApplication()
  {
    return baseApplication;
  }

  public static int getAppid()
  {
    return appid;
  }

  public static HelperCallbacker getHelperCallbacker()
  {
    return helperCallbacker;
  }

  /**
   * Returns the SSO seq when the message is queued for the local connection, and -1 when it is
   * skipped because sending is suspended or forwarded to a sub-service through
   * BaseServiceProxyFactory, whose reply does not come back through sendedMsg.
   */
  public static int sendSsoMsg(ToServiceMsg to)
    throws Exception
  {
    if (!inited.get())
      throw new RuntimeException("must init GlobalManager at fitst");
    int seq;
    if (!running.get())
    {
      QLog.e("GlobalManagerImpl", "mini sdk is suspended. " + to + " skipped.");
      seq = -1;
    }
    else if (to.getDestServiceId().equals(""))
    {
      // An empty destination service id means the message goes over this class's own connection; a
      // full queue makes addSendMsg throw out of this call.
      addSendMsg(to);
      seq = to.getRequestSsoSeq();
    }
    else
    {
      sendAsyncMsgToSubService(to);
      seq = -1;
    }
    return seq;
  }

  public static void sendAsyncMsgToSubService(ToServiceMsg to)
    throws RemoteException
  {
    if (!running.get())
    {
      QLog.e("GlobalManagerImpl", "mini sdk is suspended.");
      return;
    }
    BaseServiceProxyFactory.sendToServiceMsg(to);
  }

  /**
   * While suspended, no call is made; a local response with result 2009 is returned instead, so
   * callers always get a non-null message from this path.
   */
  public static FromServiceMsg sendSyncMsgToSubService(ToServiceMsg to)
    throws RemoteException
  {
    if (!running.get())
    {
      QLog.e("GlobalManagerImpl", "mini sdk is suspended.");
      FromServiceMsg fromServiceMsg = new FromServiceMsg(to.getAppId(), to.getRequestSsoSeq(), to.getUin(), to.getServiceCmd());
      fromServiceMsg.setMsgResult(2009);
      return fromServiceMsg;
    }
    return BaseServiceProxyFactory.sendSyncToServiceMsg(to);
  }

  public static int sendSsoMsg(int seq, int appid, byte uinType, String uin, String serviceCmd, byte[] buffer, long timeout, IBaseActionListener callbacker)
    throws Exception
  {
    return sendSsoMsg(seq, appid, uinType, uin, serviceCmd, buffer, timeout, callbacker, true);
  }

  /**
   * Wraps the raw buffer in a ToServiceMsg with an empty destination, so it always takes the local
   * queue path of sendSsoMsg(ToServiceMsg).
   */
  public static int sendSsoMsg(int seq, int appid, byte uinType, String uin, String serviceCmd, byte[] buffer, long timeout, IBaseActionListener callbacker, boolean needCallbacker)
    throws Exception
  {
    ToServiceMsg to = new ToServiceMsg("", uin, uinType, serviceCmd);
    to.setRequestSsoSeq(seq);
    to.setAppId(appid);
    to.putWupBuffer(buffer);
    to.setTimeout(timeout);
    to.actionListener = callbacker;
    to.setNeedCallback(needCallbacker);
    return sendSsoMsg(to);
  }

  /**
   * Queues two config requests, a server-list request and an SDK config request, both answered
   * through the shared ConfigCallbacker, then stores the check time so Sender does not repeat the
   * check for another 12 hours.
   */
  private static void checkSso(String uin, int timeout)
    throws Exception
  {
    byte[] ssoBuffer = getSsoBytes(uin);
    ToServiceMsg ssoMsg = new ToServiceMsg("", uin, (byte)0, "ConfigService.ClientReq");
    ssoMsg.setRequestSsoSeq(seqFactory.incrementAndGet());
    ssoMsg.setAppId(appid);
    ssoMsg.putWupBuffer(ssoBuffer);
    ssoMsg.setTimeout(timeout);
    ssoMsg.actionListener = cc;
    // Goes straight to addSendMsg and skips the running check; these requests are sent after the
    // message Sender is handling now, since that one was already taken off the queue.
    addSendMsg(ssoMsg);
    byte[] configBuffer = getCheckConfigBytes();
    ToServiceMsg configMsg = new ToServiceMsg("", uin, (byte)0, "ConfigService.ClientReq");
    configMsg.setRequestSsoSeq(seqFactory.incrementAndGet());
    configMsg.setAppId(appid);
    configMsg.putWupBuffer(configBuffer);
    configMsg.setTimeout(timeout);
    configMsg.actionListener = cc;
    addSendMsg(configMsg);
    // Persisted as text so init can read it back with parseLong after a restart.
    lastCheckSsoTime = System.currentTimeMillis();
    nativeConfigStore.setConfig("__loginSdk_checkssotime", String.valueOf(lastCheckSsoTime));
  }

  /**
   * Each stored value falls back to "0" when missing or empty; a stored non-numeric value or one
   * beyond int range would make parseInt throw.
   */
  private static byte[] getCheckConfigBytes()
  {
    UniPacket client = new UniPacket(true);
    client.setServantName("KQQ.ConfigService.ConfigServantObj");
    client.setFuncName("ClientReq");
    client.put("iCmdType", Integer.valueOf(2));
    SDKConfReq confReq = new SDKConfReq();
    String versionValue = nativeConfigStore.getConfig("__loginSdk_iConfVersionKey");
    if ((versionValue == null) || (versionValue.length() == 0))
      versionValue = "0";
    int iConfVersion = Integer.parseInt(versionValue);
    String sdkTimeValue = nativeConfigStore.getConfig("__loginSdk_iConfSdkLastTimeKey");
    if ((sdkTimeValue == null) || (sdkTimeValue.length() == 0))
      sdkTimeValue = "0";
    int iGetSdkLastTime = Integer.parseInt(sdkTimeValue);
    String espTimeValue = nativeConfigStore.getConfig("__loginSdk_iConfGetEspLastTimeKe");
    if ((espTimeValue == null) || (espTimeValue.length() == 0))
      espTimeValue = "0";
    int iGetEspLastTime = Integer.parseInt(espTimeValue);
    confReq.iConfVersion = iConfVersion;
    confReq.iGetSdkLastTime = iGetSdkLastTime;
    confReq.iGetEspLastTime = iGetEspLastTime;
    // Lists every known account's uin, not only the one whose message triggered the check.
    ArrayList<SimpleAccount> accounts = AccountCenter.getUserList();
    ArrayList<String> uins = new ArrayList<String>();
    for (SimpleAccount account : accounts)
      uins.add(account.getUin());
    confReq.sUin = uins;
    client.put("SDKConfReq", confReq);
    return client.encode();
  }

  /**
   * Asks for the server list for one uin, sending the stored last-update time so a time of 0 means
   * no earlier list is known.
   */
  private static byte[] getSsoBytes(String uin)
  {
    UniPacket client = new UniPacket(true);
    client.setRequestId(0);
    client.setServantName("KQQ.ConfigService.ConfigServantObj");
    client.setFuncName("ClientReq");
    client.put("iCmdType", Integer.valueOf(8));
    GetServerListReq serverListReq = new GetServerListReq();
    ArrayList<String> uins = new ArrayList<String>();
    uins.add(uin);
    serverListReq.vUin = uins;
    String timeValue = nativeConfigStore.getConfig("__loginSdk_ssotime");
    if ((timeValue == null) || (timeValue.length() == 0))
      timeValue = "0";
    int time = Integer.parseInt(timeValue);
    serverListReq.iLastTime = time;
    client.put("GetServerListReq", serverListReq);
    return client.encode();
  }

  /**
   * The enqueue time stamped here is what Sender compares with the message timeout, so time spent
   * waiting in the queue counts against it.
   */
  private static void addSendMsg(ToServiceMsg to)
    throws RuntimeException
  {
    to.extraData.putLong("__extraAddSendQueueTime", System.currentTimeMillis());
    if (!_waitSendQueue.offer(to))
      throw new RuntimeException("send queue is full!");
    // Only messages that need a callback are tracked for responses and timeouts; the others are
    // sent and forgotten.
    if (to.isNeedCallback())
    {
      QLog.d("GlobalManagerImpl", "add " + to + " to send");
      sendedMsg.put(Integer.valueOf(to.getRequestSsoSeq()), to);
      td.addWithTimeout(to, to.getTimeout());
      // The notify happens under timeoutLock, and TimeoutThread checks sendedMsg and sets its
      // sleep flag under the same lock, so a message added just before the thread parks is not
      // missed.
      synchronized (timeoutLock)
      {
        if (isTimeoutThreadSleep.get())
          timeoutLock.notify();
      }
    }
    else
    {
      QLog.d("GlobalManagerImpl", "found not need callbacker msg " + to + " ");
    }
  }

  /**
   * Puts the message back on the queue with a new enqueue time and re-registers it, so its send
   * timeout starts over.
   */
  static void reSendMsg(ToServiceMsg to)
  {
    addSendMsg(to);
  }

  static HashSet<String> grayBlackList = new HashSet<String>();
  static HashSet<String> checkedGrayMap = new HashSet<String>();

  /**
   * Sends at most one gray check per uin for each set of contents of checkedGrayMap; nothing in
   * this class removes entries, and uin "0" is never checked.
   */
  private static void checkGrayRole(String uin, int appid)
  {
    if ((!uin.equals("0")) && (!checkedGrayMap.contains(uin)))
    {
      checkedGrayMap.add(uin);
      UniPacket client = new UniPacket(true);
      // The WUP request id and the SSO seq each take their own value from seqFactory, so they are
      // two consecutive, different numbers.
      client.setRequestId(seqFactory.incrementAndGet());
      client.setServantName("KQQ.ConfigService.ConfigServantObj");
      client.setFuncName("ClientReq");
      GrayUinCheckReq grayUinCheckReq = new GrayUinCheckReq();
      grayUinCheckReq.appid = appid;
      grayUinCheckReq.uin = uin;
      client.put("req", grayUinCheckReq);
      ConfigCallbacker callbacker = new ConfigCallbacker();
      ToServiceMsg to = new ToServiceMsg("", uin, "GrayUinPro.Check");
      to.setAppId(getBaseApplication().getAppid());
      to.setRequestSsoSeq(seqFactory.incrementAndGet());
      to.putWupBuffer(client.encode());
      to.setTimeout(30000L);
      to.actionListener = callbacker;
      addSendMsg(to);
      QLog.d("GlobalManagerImpl", "...role send gray check for " + uin + " use " + appid + " to:" + to);
    }
  }

  /**
   * Returns null when the seq is unknown, already timed out or already failed, which lets a caller
   * tell whether a response is still expected.
   */
  public static ToServiceMsg onResp(int requestId)
  {
    QLog.d("GlobalManagerImpl", "remove sended msg " + requestId);
    return sendedMsg.remove(Integer.valueOf(requestId));
  }

  private static void setImei(String imei)
  {
    GlobalManagerImpl.imei = imei;
  }

  public static String getImei()
  {
    return imei;
  }

  /**
   * Drops the command saved for a verify-code challenge that the user will not answer.
   */
  public static void cancelVerifyCode(int ssoSeq)
  {
    verifyToMsgMap.remove(Integer.valueOf(ssoSeq));
  }

  /**
   * Builds a signature check request for uin "0", which Sender never sends to the gray check, with
   * a 60-second timeout.
   */
  public static int sendSignatureReq(int appid, int checkAppId, String[] signatureMD5, BusinessActionListener callbacker)
    throws Exception
  {
    ToServiceMsg msg = new ToServiceMsg("", "0", BaseConstants.CMD_REQ_CHECKSIGNATURE);
    msg.actionListener = callbacker;
    SignatureReq req = new SignatureReq();
    req.signatures = new ArrayList<String>();
    for (int i = 0; i < signatureMD5.length; i++)
      req.signatures.add(signatureMD5[i]);
    ArrayList<SimpleAccount> allAccount = AccountCenterImpl.getUserList();
    // A null account list leaves the request's uin list unset instead of an empty list.
    if (allAccount != null)
    {
      req.uins = new ArrayList<String>();
      for (SimpleAccount account : allAccount)
        req.uins.add(account.getUin());
    }
    req.base = 1;
    req.lcid = checkAppId;
    UniPacket client = new UniPacket(true);
    client.setServantName("t");
    client.setFuncName("t");
    client.put("req", req);
    msg.putWupBuffer(client.encode());
    int seq = GlobalManager.getSeqFactory().incrementAndGet();
    msg.setRequestSsoSeq(seq);
    msg.setAppId(appid);
    msg.setTimeout(60000L);
    sendSsoMsg(msg);
    // Returns the seq set on the message rather than the result of sendSsoMsg, so it is the same
    // value whether the message was queued or skipped while suspended.
    return msg.getRequestSsoSeq();
  }

  /**
   * Submits the user's answer under "<servant>.__verify"; handleBusinessResp recognises that
   * suffix on a successful reply and restores the original command.
   */
  public static int sendSubmitVerifyCodeBuf(String servantName, String uin, int appid, int ssoSeq, int wupRequestID, String verifyCode, String verifySid, int verifyAppSeq, long timeout, IBaseActionListener callbacker)
    throws Exception
  {
    String serviceCmd = servantName + ".__verify";
    UniPacket client = new UniPacket(true);
    client.setServantName("test");
    client.setFuncName("cmdstr");
    RequestHeader requestHeader = new RequestHeader(1, 1, wupRequestID, verifyAppSeq, uin, appid, String.valueOf(appid), "123", 0);
    client.put("RequestHeader", requestHeader);
    RequestVerifyPic requestVerifyPic = new RequestVerifyPic(verifySid, verifyCode);
    client.put("RequestVerifyPic", requestVerifyPic);
    client.setRequestId(wupRequestID);
    byte[] buffer = client.encode();
    QLog.d("GlobalManagerImpl", "sendSubmitVerifyCodeBuf seq:" + ssoSeq + " uin:" + uin + " cmd:" + servantName + " seqNo:" + verifyAppSeq + " sid:" + verifySid + " wupSeq:" + wupRequestID);
    // Uses the default sendSsoMsg overload, so the submission always waits for a response and can
    // time out.
    return sendSsoMsg(ssoSeq, appid, (byte)0, uin, serviceCmd, buffer, timeout, callbacker);
  }

  /**
   * Asks for a new picture under "<servant>.__refresh"; handleBusinessResp does not check for this
   * suffix, so a successful reply reaches the listener unchanged.
   */
  public static int sendReferVerifyCodeBuf(String servantName, String uin, int appid, int ssoSeq, int wupRequestId, int svrSeqNo, long timeout, IBaseActionListener callbacker)
    throws Exception
  {
    String serviceCmd = servantName + ".__refresh";
    UniPacket client = new UniPacket(true);
    client.setServantName("test");
    client.setFuncName("cmdstr");
    RequestHeader requestHeader = new RequestHeader(1, 2, wupRequestId, svrSeqNo, uin, appid, String.valueOf(appid), "123", 0);
    client.put("RequestHeader", requestHeader);
    RequestRefreshVPic requestRefreshVPic = new RequestRefreshVPic(1, 0);
    client.put("RequestRefreshVPic", requestRefreshVPic);
    client.setRequestId(wupRequestId);
    byte[] buffer = client.encode();
    QLog.d("GlobalManagerImpl", "sendReferVerifyCodeBuf seq:" + ssoSeq + " uin:" + uin + " cmd:" + servantName + " seqNo:" + svrSeqNo);
    return sendSsoMsg(ssoSeq, appid, (byte)0, uin, serviceCmd, buffer, timeout, callbacker);
  }

  public static NativeConfigStore getNativeConfigStore()
  {
    return nativeConfigStore;
  }

  public static String getImsi()
  {
    return imsi;
  }

  public static String getNetworkOperatorName()
  {
    return networkOperatorName;
  }

  /**
   * The only consumer of the send queue, so messages leave the queue one at a time in the order
   * they were added.
   */
  static class Sender extends Thread
  {
    public void run()
    {
      while (true)
      {
        try
        {
          while (true)
          {
            // Blocks until a message is available; each message is encoded and sent before the
            // next is taken.
            ToServiceMsg msg = (ToServiceMsg)GlobalManagerImpl._waitSendQueue.take();
            if (msg != null)
            {
              try
              {
                long addTime = msg.extraData.getLong("__extraAddSendQueueTime");
                // refresh server list and config when never checked or last check is older than 12 hours
                if ((GlobalManagerImpl.lastCheckSsoTime == 0L) || (System.currentTimeMillis() - GlobalManagerImpl.lastCheckSsoTime > 43200000L))
                  try
                  {
                    GlobalManagerImpl.checkSso(msg.uin, 60000);
                  }
                  catch (Exception e)
                  {
                    QLog.e("GlobalManagerImpl", e.toString(), e);
                  }
                long dataSize = 0L;
                byte[] bytes;
                // A message without a WUP buffer is sent as zero bytes without going through the
                // codec.
                if (msg.getWupBuffer() != null)
                {
                  dataSize = msg.getWupBuffer().length;
                  bytes = CodecWarpper.encodeRequest(msg.getRequestSsoSeq(), GlobalManager.getImei(), msg.serviceCmd, GlobalManagerImpl.appid, GlobalManagerImpl.appid, msg.getUin(), (byte)0, msg.getWupBuffer());
                }
                else
                {
                  bytes = new byte[0];
                }
                // A null encode result is reported with code 1007, tracking is dropped, and
                // continue skips both the send and the 10 ms pause.
                if (bytes == null)
                {
                  if ((msg.actionListener instanceof ActionListener))
                  {
                    ((ActionListener)msg.actionListener).onSendMsgError(msg, 1007, "组包错误");
                  }
                  else
                  {
                    FromServiceMsg fromServiceMsg = Utils.constructResponse(msg, 1007, 1007, "组包错误", null);
                    try
                    {
                      msg.actionListener.onRecvFromMsg(fromServiceMsg);
                    }
                    catch (RemoteException e)
                    {
                      QLog.e("GlobalManagerImpl", e.toString(), e);
                    }
                  }
                  GlobalManagerImpl.onResp(msg.getRequestSsoSeq());
                  continue;
                }
                QLog.d("NetConnWrapper", "encode msg " + bytes.length + " data size: " + dataSize);
                // In gray mode every message with a real uin first queues a gray check, which
                // checkGrayRole limits to one per uin.
                if ((GlobalManagerImpl.getBaseApplication().isGrayMode()) && (!msg.uin.equals("0")))
                  GlobalManagerImpl.checkGrayRole(msg.uin, msg.getAppId());
                boolean sendSucc = false;
                // Retries until sendData succeeds or the timeout counted from enqueue time runs
                // out. Example: timeout 30000 and 5000 ms spent in the queue leave about 25000 ms
                // of retries, paused by BaseConstants.reSendIntrevTime between tries.
                while (!sendSucc)
                {
                  long now = System.currentTimeMillis();
                  if (now - addTime > msg.getTimeout())
                  {
                    sendMsgError(msg, "发送超时", "发送错误");
                    break;
                  }
                  // A false return means the send did not go through and is retried; an exception
                  // goes to the catch below and ends this message with a send error.
                  sendSucc = GlobalManagerImpl.getNetConnWrapper().sendData(msg.getServiceCmd(), msg.getUin(), msg.getRequestSsoSeq(), bytes, GlobalManagerImpl.socketTimeout);
                  if (!sendSucc)
                  {
                    try
                    {
                      Thread.sleep(BaseConstants.reSendIntrevTime);
                    }
                    catch (Exception e)
                    {
                      QLog.e("GlobalManagerImpl", e.toString(), e);
                    }
                  }
                }
              }
              catch (Throwable e)
              {
                QLog.e("GlobalManagerImpl", e.toString(), e);
                sendMsgError(msg, "发送错误", e.toString());
              }
            }
            // Pauses 10 ms between messages.
            Thread.sleep(10L);
          }
        }
        catch (Throwable e)
        {
          // Any error outside one message's handling, including an interruption of take or sleep,
          // is logged and the outer loop starts taking again, so the thread keeps running.
          QLog.e("GlobalManagerImpl", e.toString(), e);
        }
      }
    }

    /**
     * Removes tracking first so timeoutHandler cannot also report this message, then reports code
     * 1009 through the listener.
     */
    private void sendMsgError(ToServiceMsg msg, String noteStr, String errorMsg)
    {
      GlobalManagerImpl.onResp(msg.getRequestSsoSeq());
      if ((msg.actionListener instanceof ActionListener))
      {
        ((ActionListener)msg.actionListener).onSendMsgError(msg, 1009, errorMsg);
      }
      else
      {
        FromServiceMsg fromServiceMsg = Utils.constructResponse(msg, 1009, 1009, noteStr, errorMsg);
        try
        {
          msg.actionListener.onRecvFromMsg(fromServiceMsg);
        }
        catch (RemoteException e)
        {
          QLog.e("GlobalManagerImpl", e.toString(), e);
        }
      }
    }
  }

  /**
   * Parks while no message awaits a response; otherwise calls td.wake every 500 ms, so an expired
   * message is reported up to about half a second after its deadline.
   */
  static class TimeoutThread extends Thread
  {
    public void run()
    {
      while (true)
      {
        synchronized (GlobalManagerImpl.timeoutLock)
        {
          // sleep until a message waiting for a response is added
          if (GlobalManagerImpl.sendedMsg.size() == 0)
          {
            // The flag is set before wait releases the lock, so addSendMsg sees it and calls
            // notify.
            GlobalManagerImpl.isTimeoutThreadSleep.set(true);
            try
            {
              GlobalManagerImpl.timeoutLock.wait();
            }
            catch (InterruptedException e)
            {
              QLog.e("GlobalManagerImpl", e.toString(), e);
            }
            GlobalManagerImpl.isTimeoutThreadSleep.set(false);
          }
        }
        // Called without holding timeoutLock, so addSendMsg is not blocked while the handler runs
        // listener callbacks.
        GlobalManagerImpl.td.wake(GlobalManagerImpl.timeoutHandler);
        try
        {
          Thread.sleep(500L);
        }
        catch (InterruptedException e)
        {
          QLog.e("GlobalManagerImpl", e.toString(), e);
        }
      }
    }
  }
}
