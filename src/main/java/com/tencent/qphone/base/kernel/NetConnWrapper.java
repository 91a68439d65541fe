/*
 * Keeps one TCP connection to a server endpoint that is shared by every instance, because the
 * socket, its streams, the connected flag and the endpoint list are all static. openConn picks an
 * endpoint from socketEndpointKeys, and doConn connects and starts a SocketReader thread. sendData
 * writes already encoded bytes and wakes the reader. The reader hands the raw bytes it reads to
 * the inherited onReceData, and decoded messages come back through the overridden onResponse,
 * which dispatches them on a thread pool. closeConn tears everything down, and the next sendData
 * reconnects on its own because it always calls openConn first.
 */
package com.tencent.qphone.base.kernel;

import android.net.Proxy;
import android.os.RemoteException;

import com.tencent.qphone.base.BaseConstants;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BusinessActionListener;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * socket回源方式的连接
 */
public class NetConnWrapper extends CodecWarpper {
    /**
     * When a failed response carries this business code, onResponse drops the connection and gives
     * the request no reply.
     */
    public final static int CODE_ConnFull = 302;
    /**
     * onResponse treats this code and the next five (A3, D2 expired, invalid D2, D2 key missing,
     * D2 required) as credential failures: the account is marked not logged in.
     */
    public final static int CODE_USER_EXPIRED = -12003;// 用户过期
    public final static int CODE_A3_Error = 210;// A3错误
    public final static int CODE_InvalidD2 = -10003;// 无用d2
    public final static int CODE_D2Key2NotExisted = -10004;// D2key未下发
    public final static int CODE_D2Required = -10005;// 服务器要求明文D2
    public static final int CODE_D2Expired = -10001;//D2过期
    /**
     * A failed response with this code makes onResponse resend the original request through
     * GlobalManagerImpl.reSendMsg.
     */
    public static final int CODE_NEEDA2ANDIMEI = -10008;//需要a2和imei
    public static final int CODE_UinNoMatch = -10006;//登录帐号和加密帐号不匹配

    public final static String tag = "NetConnWrapper";

    // 验证模式
    EndpointKey validateModeServerEndpointKey = EndpointKey.fromString("socket://203.0.113.1:14000#46000_46002_46001_46003:1:1");

    /**
     * Holds the uins for which simple head was turned on, so resetUserSimpleHead can turn each one
     * off again when the connection closes.
     */
    HashSet<String> simpleHeadUsers = new HashSet<String>();

    /*******************************************************************************************************************
     * socket连接
     ******************************************************************************************************************/
    static ArrayList<EndpointKey> defaultSocketSso = new ArrayList<EndpointKey>();// 新加的连接优先级，要比这个高
    static {
        defaultSocketSso.add(EndpointKey.fromString("socket://203.0.113.2:14000#46000_46002_46001_46003:1:1"));
    }
    /**
     * Ordered list of candidates; openConn tries them from index 0 on, so the entries at the front
     * win.
     */
    static ArrayList<EndpointKey> socketEndpointKeys = new ArrayList<EndpointKey>();

    /**
     * HTTP endpoints are skipped, and socket endpoints already present (by equals) are not added
     * again. Each new endpoint is inserted at index 0, which puts it ahead of the defaults but
     * reverses the input order: input [A, B] on top of [D] gives [B, A, D].
     */
    public static void setSso(ArrayList<EndpointKey> serviceLists) {
        for (EndpointKey ek : serviceLists) {
            if (ek.getProtocol().equals(EndpointKey.HTTP_PROTOCOL)) {
                continue;
            } else if (ek.getProtocol().equals(EndpointKey.SOCKET_PROTOCOL)) {
                if (!socketEndpointKeys.contains(ek))
                    socketEndpointKeys.add(0, ek);
            }
        }
    }

    /**
     * The defaults are cleared too, and nothing restores them, so a list holding only HTTP
     * endpoints leaves nothing to try outside validation mode. Closing the connection forces the
     * next openConn to use the new list.
     */
    public void setTestSso(ArrayList<EndpointKey> serviceLists) {
        socketEndpointKeys.clear();
        setSso(serviceLists);
        closeConn();
    }

    static {
        socketEndpointKeys.addAll(defaultSocketSso);
    }
    static AtomicBoolean isConned = new AtomicBoolean();// socket连接是否建立
    SocketReader socketReader;
    static OutputStream out = null;
    static BufferedInputStream in = null;
    static Socket socket;
    /**
     * The reader waits on this lock for up to 500 ms when no bytes are available; sendData and
     * closeConn notify it so the reader reacts at once.
     */
    static Object socketReaderLock = new Object();
    /**
     * String form of the endpoint in use, kept only for log lines.
     */
    static String nowUsedAdd = "";

    /**
     * A candidate is tried only if it qualifies. When getConnInfo() returns 1, its imsi must
     * contain "00000". Otherwise its imsi must contain the current IMSI, and if a system proxy
     * host is set its proxy flag must also be 1. The first doConn that succeeds returns true, and
     * a failure only logs and moves on.
     */
    public synchronized boolean openConn(int socketTimeout) {
        if (isConned.get())// 已经连上
            return true;

        if (!BaseApplication.validateMode) {// 正式模式
            for (EndpointKey ek : socketEndpointKeys) {
                boolean canTry = false;
                if (BaseApplication.getConnInfo() == 1) {
                    if (ek.imsi.indexOf("00000") > -1)
                        canTry = true;
                } else {
                    if (ek.imsi.indexOf(GlobalManagerImpl.getImsi()) > -1)
                    {
                        if (Proxy.getDefaultHost() != null) {
                            if (ek.proxy == 1)
                                canTry = true;
                        } else {
                            canTry = true;
                        }
                    }
                }
                if (canTry) {
                    try {
                        doConn(socketTimeout, ek);
                        return true;
                    } catch (Exception e) {
                        QLog.e("NetConnWrapper", e.toString(), e);
                    }
                }
            }
        } else// 校验模式
        {
            try {
                doConn(socketTimeout, validateModeServerEndpointKey);
                return true;
            } catch (Exception e) {
                QLog.e("NetConnWrapper", e.toString(), e);
            }            
        }

        // 缺省标记的连接
        for (EndpointKey ek : socketEndpointKeys) {
            if (ek.defaultHost == 1) {
                try {
                    doConn(socketTimeout, ek);
                    return true;
                } catch (Exception e) {
                    QLog.e("NetConnWrapper", e.toString(), e);
                }
            }
        }
        return false;
    }
    
    /**
     * socketTimeout serves as both the connect timeout and the read timeout; TCP_NODELAY sends
     * small packets without delay. Any exception propagates to openConn before isConned is set, so
     * a failed attempt never marks the connection as open.
     */
    private void doConn(int socketTimeout, EndpointKey ek)
            throws SocketException, IOException {
        InetSocketAddress address = new InetSocketAddress(ek.getHost(), ek.getPort());
        socket = new Socket();
        socket.setSoTimeout(socketTimeout);
        socket.setTcpNoDelay(true);
        socket.setKeepAlive(true);
        QLog.d("NetConnWrapper","try conn " + ek);
        socket.connect(address, socketTimeout);
        GlobalManager.nowSocketConnAdd = socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
        nowUsedAdd = ek.toString();
        out = socket.getOutputStream();
        in = new BufferedInputStream(socket.getInputStream());
        // The reader starts before isConned turns true, so it is already polling when sendData
        // first writes.
        socketReader = new SocketReader();
        socketReader.start();
        isConned.set(true);
        QLog.d("NetConnWrapper","conn " + ek + " succ");
        BaseApplication.getApplicationHelperCallbacker().onConnOpened(ek.toString(), GlobalManager.nowSocketConnAdd);
    }

    /**
     * When socket is already null it only logs, and no close callbacks fire. Otherwise the order
     * matters: readerRunning is cleared and the lock notified before in is closed, so the reader
     * leaves its wait and sees the stop flag. After that come the state reset and the callbacks to
     * the push center, the helper callbacker and onConnClose.
     */
    public synchronized void closeConn() {
        if (socket == null)
            QLog.d("NetConnWrapper","socket also closed, return.");
        else {
            QLog.d("NetConnWrapper","try "+socket+" close");
            GlobalManager.nowSocketConnAdd = null;
            
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }

            if (socketReader != null)
                socketReader.readerRunning = false;
            synchronized (socketReaderLock) {
                socketReaderLock.notify();
            }

            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            socketReader = null;

            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                }
                socket = null;
            }

            isConned.set(false);            
            QLog.d("NetConnWrapper","close socket finished");
            
            // Every uin in simpleHeadUsers is switched back to the full head, so a reconnect
            // starts with none using simple head.
            resetUserSimpleHead();
            if (BaseApplication.getPushCenter() != null)
                BaseApplication.getPushCenter().onConnClosed();
            
            BaseApplication.getApplicationHelperCallbacker().onConnClose();
            
            // Wrapped so a failure in the subclass hook cannot escape into the caller, which may
            // be the reader thread or sendData.
            try {
                onConnClose();
            } catch (Exception e) {
                QLog.e("NetConnWrapper","onConnClose ", e);
            }
        }
    }

    /**
     * The result of openConn is ignored, and isConned decides instead: with no connection it
     * returns false and writes nothing. Any exception while writing closes the connection and is
     * rethrown, so the next call reconnects.
     */
    public boolean sendData(String cmd, String uin, int seq, byte[] data, int socketTimeout) throws Exception {
        openConn(socketTimeout);
        try {
            if (isConned.get()) {
                // Login commands must go out with the full head, so the uin's simple-head mode is
                // turned off before the bytes are written.
                if (cmd.equals("login.chgTok") || cmd.equals("login.auth")) {
                    setUinUseSimpleHead(uin, false);
                }
                out.write(data);
                out.flush();
                NetConnInfoCenter.onDataIncrement(true, data.length);

                synchronized (socketReaderLock) {
                    socketReaderLock.notify();
                }
                QLog.d("NetConnWrapper","send msg " + cmd + " seq:" + seq + " at " + nowUsedAdd + " succ. bytes:" + data.length);
                return true;
            } else
                return false;
        } catch (Exception e) {
            this.closeConn();
            throw e;
        }
    }

    /**
     * Polls in.available() at most every 500 ms while the connection is idle. If
     * BaseConstants.waitDataIntervTime is not -1 and no data has arrived for longer than that many
     * ms (for example 180000 gives 3 minutes), it closes the connection. Any Throwable also closes
     * it, and because that clears readerRunning the outer loop ends.
     */
    class SocketReader extends Thread {
        boolean readerRunning = true;
        /**
         * Set when the thread object is created, so the idle timer counts from the connect and not
         * from the first read.
         */
        long lastReadDataTime = System.currentTimeMillis();

        @Override
        public void run() {
            while (readerRunning) {
                try {
                    int available = 0;
                    while (readerRunning && in != null) {
                        available = in.available();
                        if (available == 0) {
                            synchronized (socketReaderLock) {
                                socketReaderLock.wait(500);
                            }
                            if (BaseConstants.waitDataIntervTime != -1) {
                                if (System.currentTimeMillis() - lastReadDataTime > BaseConstants.waitDataIntervTime)
                                    closeConn();
                            }
                        } else
                            break;

                    }

                    // Reached after closeConn cleared the flag, either from the idle check above
                    // or from another thread.
                    if (!readerRunning)
                        break;
                    byte[] data = new byte[available];
                    // read may return fewer bytes than available, so only the first len bytes are
                    // copied and passed on.
                    int len = in.read(data);
                    if (len > 0) {
                        lastReadDataTime = System.currentTimeMillis();
                        byte[] realData = new byte[len];
                        System.arraycopy(data, 0, realData, 0, len);
                        NetConnInfoCenter.onDataIncrement(false, realData.length);
                        onReceData(realData);
                        
                        // While NetConnInfoCenter reports no network support even though data is
                        // arriving, connection info is rechecked at most once every 3000 ms;
                        // lastCheckTime starts at -1, so the first check runs at once.
                        if (!NetConnInfoCenter.isNetSupport() && (lastCheckTime == -1 || System.currentTimeMillis() - lastCheckTime > 3000)) {
                            lastCheckTime = System.currentTimeMillis();
                            NetConnInfoCenter.checkConnInfo(BaseApplication.getContext());
                        }
                    }
                } catch (Throwable e) {
                    QLog.e("NetConnWrapper",e.toString(),e);                    
                    closeConn();
                }
            }
        }
    }
    synchronized void setUinUseSimpleHead(String uin, boolean simpelHead) {
        if (simpelHead)
            simpleHeadUsers.add(uin);
        else
            simpleHeadUsers.remove(uin);
        setUseSimpleHead(uin, simpelHead);
    }

    synchronized void resetUserSimpleHead() {
        Iterator<String> its = simpleHeadUsers.iterator();
        while (its.hasNext()) {
            setUseSimpleHead(its.next(), false);
        }
        simpleHeadUsers.clear();
    }

    /**
     * Moves the work onto the callbacker thread pool so the reader thread is not blocked. A
     * response that matches no pending request by its seq is passed to the push center. A matched
     * one resets the timeout tracking, goes through the failure-code handling, and then goes to
     * the login handler, to a direct ActionListener, or to handleBusinessResp.
     */
    @Override
    public void onResponse(final Object response) {
        GlobalManagerImpl.getBaseApplication().getCallbackerThreadPool().submit(new Runnable() {
            public void run() {
                try {
                    if (response != null) {
                        FromServiceMsg msg = (FromServiceMsg) response;
                        // The wire request id becomes the SSO seq used to find the pending
                        // request. requestId is later overwritten with the caller's own id.
                        msg.setRequestSsoSeq(msg.getRequestId());
                        if (msg.getWupBuffer() != null)
                            QLog.d("NetConnWrapper","onResponse " + msg + " wupLen:" + msg.getWupBuffer().length);
                        else
                            QLog.d("NetConnWrapper","onResponse " + msg);
                        
                        ToServiceMsg toMsg = GlobalManagerImpl.onResp(msg.getRequestSsoSeq());
                        if (!GlobalManagerImpl.running.get()) {
                            QLog.e("NetConnWrapper","mini sdk is suspended.");
                            return;
                        }
                        // In gray mode, a uin found in grayBlackList gets a built response with
                        // code 2008 instead of the server's reply, and the server message is
                        // dropped.
                        if (GlobalManagerImpl.getBaseApplication().isGrayMode() && GlobalManagerImpl.grayBlackList.contains(msg.getUin())) {
                            QLog.e("NetConnWrapper","error, " + msg.getUin() + " not in gray list");
                            if (toMsg != null) {
                                FromServiceMsg fMsg = Utils.constructResponse(toMsg.uin, toMsg.getServiceCmd(), toMsg.getAppId(), 2008, 2008, "号码不在灰度名单中", null);
                                toMsg.actionListener.onRecvFromMsg(fMsg);
                            }
                            return;
                        }
                        if (toMsg == null)// 找不到请求，就当push消息
                        {
                            QLog.d("NetConnWrapper","receiced push msg " + msg);
                            if (BaseApplication.getPushCenter() != null)
                                BaseApplication.getPushCenter().onFromServiceMsg(msg);
                            return;
                        }
                        // A matched reply shows the link is answering, so the run of consecutive
                        // timeouts is reset to 0.
                        GlobalManagerImpl.lastMsgHasResp.set(true);
                        GlobalManagerImpl.continueTimeoutCount.set(0);
                        msg.appId = toMsg.getAppId();
                        msg.setRequestId(toMsg.getRequestId());
                        int businessCode;
                        if (!msg.isSuccess()) {
                            businessCode = msg.getBusinessFailCode();
                            // Credential failures are rewritten to code 2001 and delivered once,
                            // preferring BusinessActionListener.onUserNoLogin, then
                            // LoginActionListener.onLoginFailed, then the generic onRecvFromMsg.
                            if (businessCode == CODE_USER_EXPIRED || businessCode == CODE_A3_Error
                                    || businessCode == CODE_D2Expired
                                    || businessCode == CODE_InvalidD2
                                    || businessCode == CODE_D2Key2NotExisted
                                    || businessCode == CODE_D2Required) {
                                AccountCenterImpl.setAccountNoLogin(msg.uin);
                                msg.setBusinessFail(2001, businessCode, msg.getBusinessFailMsg());
                                if (toMsg.actionListener instanceof BusinessActionListener) {
                                    BusinessActionListener lis = (BusinessActionListener) toMsg.actionListener;
                                    lis.onUserNoLogin(msg.uin, toMsg, msg);
                                    return;
                                }
                                if (toMsg.actionListener instanceof LoginActionListener) {
                                    LoginActionListener lis = (LoginActionListener) toMsg.actionListener;
                                    lis.onLoginFailed(toMsg.uin, msg.getBusinessFailCode(), msg.getBusinessFailMsg());
                                    return;
                                }
                                try {
                                    toMsg.actionListener.onRecvFromMsg(msg);
                                } catch (RemoteException e) {
                                    QLog.e("NetConnWrapper",e.toString(), e);
                                }
                                return;
                            } else if (businessCode == CODE_ConnFull) {
                                closeConn();
                                return;
                            } else if (businessCode == CODE_NEEDA2ANDIMEI) {
                                GlobalManagerImpl.reSendMsg(toMsg);
                                return;
                            }
                        }
                        String servantName = toMsg.getServiceCmd();
                        // Login replies, both successes and failures not handled above, are routed
                        // to AccountCenterImpl.
                        if (servantName.equals("login.auth") || servantName.equals("login.chgTok"))
                        {
                            AccountCenterImpl.HandlerLoginResp(toMsg, msg, toMsg.actionListener);
                        } else {
                            // 通用返回
                            if (toMsg.actionListener instanceof ActionListener)// 如果是直接调用的
                            {
                                ActionListener lis = (ActionListener) toMsg.actionListener;
                                lis.onRecvResp(toMsg, msg);
                            } else {
                                GlobalManagerImpl.handleBusinessResp(toMsg, msg);// 异步的业务回应才distribute
                            }
                        }
                    }
                } catch (Throwable e) {
                   QLog.e("NetConnWrapper",e.toString(),e);
                }
            }
        });
    }

    @Override
    public void onInvalidSign() {
        GlobalManager.getHelperCallbacker().onInvalidSign();
    }

    @Override
    public void onInvalidData(int count) {
        QLog.d("NetConnWrapper","found inVaildData, size is " + count + ", try to closeConn");
        closeConn();
    }

    static AtomicInteger threadNum = new AtomicInteger();
    /**
     * Shared by every reader thread; -1 means no network check has run yet.
     */
    static long lastCheckTime = -1;
}
