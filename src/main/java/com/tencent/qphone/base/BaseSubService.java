/*
 * Base for a platform Service that works as a sub-service of a main service. On create it binds to
 * the main service by action name, and it exposes its own binder so the main service can push
 * requests into it. Asynchronous requests reach handleRequest with a SendHandler tied to the
 * sender's app id, and synchronous ones reach onSyncRespMsg. Outgoing messages get a missing app
 * id, timeout or listener filter filled in, then leave through doSendMsg using the binder in
 * qqService, which the connection callbacks set and clear.
 */
package com.tencent.qphone.base;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseService;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;

public abstract class BaseSubService extends Service implements
		ISmartBaseSubService {

	int appID = -1;
	long timeout = BaseConstants.DEFAULT_MSG_TIMEOUT;
	int smartVersion = 0;
	String smartName = "";
	Context smartContext = null;
	FromServiceMsgFilter fromServiceMsgFilter;

	/**
	 * 主service的Binder，用于向主service发送消息
	 */
	private IBaseService qqService;

	@Override
	public final void onCreate() {
		// Binding is asynchronous, so qqService is still null while onCreateService runs, and
		// messages sent that early take the delayed path in doSendMsg.
		Intent inten = new Intent(BaseConstants.MAIN_SERVICE);
		bindService(inten, conn, BIND_AUTO_CREATE);
		onCreateService();
	}

	public class SendHandler {
		int srcAppid;

		public SendHandler(int srcAppid) {
			this.srcAppid = srcAppid;
		}

		public void sendMsg(ToServiceMsg value) throws RemoteException {

			// -1 means the incoming request carried no app id. Otherwise the outgoing message is
			// stamped with the id of the request that created this handler.
			if (srcAppid != -1)
				value.setAppId(srcAppid);
			if (value.getTimeout() == -1) {// 没有超时时间的将设置成子service的默认超时。子service没有设置超时，将设置成默认的DEFAULT_MSG_TIMEOUT
				value.setTimeout(timeout);
			}
			if (value.getActionListener() != null
					&& value.getActionListener() instanceof BaseActionListener) {
				BaseActionListener actionListener = (BaseActionListener) value
						.getActionListener();
				// A filter already set on the listener is kept. The service-wide filter is used
				// only when the listener has none.
				if (actionListener.getFilter() == null
						&& fromServiceMsgFilter != null) {
					actionListener.setFilter(fromServiceMsgFilter);
				}
			}
			doSendMsg(value);
		}
	}

	/**
	 * 用于处理请求。 这个请求将包含需要处理的业务请求 ， 处理完后需要把结果发送到主service
	 * 
	 * @param value
	 */
	public abstract void handleRequest(ToServiceMsg value, SendHandler handler);

	/**
	 * 用于创建时的回调方法
	 */
	@Override
	public void onCreateService() {

	};

	@Override
	public void setSmartContext(Context smartContext) {
		this.smartContext = smartContext;
	}

	@Override
	public Context getSmartContext() {
		return smartContext;
	}

	@Override
	public String getSubServiceName() {
		return smartName;
	}

	@Override
	public int getVersion() {
		return smartVersion;
	}

	@Override
	public void setSubServiceName(String name) {
		smartName = name;
	}

	@Override
	public void setVersion(int version) {
		smartVersion = version;
	}

	public void setAppID(int appID) {
		this.appID = appID;
	}

	public void setTimeout(long value) {
		timeout = value;
	}

	/**
	 * Binder calls arrive on binder threads, not the main thread, so handleRequest and
	 * onSyncRespMsg can run concurrently.
	 */
	private IBaseService.Stub binder = new IBaseService.Stub() {

		@Override
		public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
			BaseSubService.this.onToServiceMsg(msg);
		}

		@Override
		public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg)
				throws RemoteException {
			return onSyncRespMsg(msg);
		}

	};

	/**
	 * 用于拦截sync的请求
	 * 
	 * @param message
	 * @return
	 */
	public abstract FromServiceMsg onSyncRespMsg(ToServiceMsg message);

	@Override
	public final IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onToServiceMsg(final ToServiceMsg msg) {
		int srcAppid = msg.getAppId();
		handleRequest(msg, new SendHandler(srcAppid));
	}

	public void sendSubServiceMsg(ToServiceMsg msg) throws RemoteException {

		// This path falls back to the service's own appID instead of a sender's id, and it throws
		// when neither the message nor setAppID has supplied one.
		if (msg.getAppId() == -1) {
			if (appID < 0) {
				throw new RuntimeException("appID is empty");
			}
			msg.setAppId(appID);
		}
		if (msg.getActionListener() != null
				&& msg.getActionListener() instanceof BaseActionListener) {
			BaseActionListener actionListener = (BaseActionListener) msg
					.getActionListener();
			if (actionListener.getFilter() == null
					&& fromServiceMsgFilter != null) {
				actionListener.setFilter(fromServiceMsgFilter);
			}
		}
		doSendMsg(msg);
	}

	/**
	 * 完成传输消息的工作
	 * 
	 * @param msg
	 * @throws RemoteException
	 */
	private void doSendMsg(final ToServiceMsg msg) throws RemoteException {
		// With no binder yet, a background thread waits 1.5 seconds and tries once. If the service
		// is still unbound or the send fails, the listener gets a CODE_FAIL result and the caller
		// gets no exception. For example, a message sent right after onCreate is delivered after
		// the wait if the connection has arrived by then.
		if (qqService == null) {
			Thread t = new Thread() {

				@Override
				public void run() {
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Read once: the main thread may unbind meanwhile.
					IBaseService service = qqService;
					if (service == null) {
						FromServiceMsg fmsg = new FromServiceMsg(
								msg.getAppId(), msg.getRequestId(),
								msg.getUin(), msg.getServiceCmd());
						fmsg.setBusinessFail(BasicConst.CODE_FAIL,
								" serviceConn is null");
						try {
							msg.actionListener.onActionResult(fmsg);
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						try {
							service.sendToServiceMsg(msg);
						} catch (RemoteException e) {
							FromServiceMsg fmsg = new FromServiceMsg(
									msg.getAppId(), msg.getRequestId(),
									msg.getUin(), msg.getServiceCmd());
							fmsg.setBusinessFail(BasicConst.CODE_FAIL,
									"send msg error " + e);
							try {
								msg.actionListener.onActionResult(fmsg);
							} catch (RemoteException e1) {
								e1.printStackTrace();
							}
						}

					}
				}

			};
			t.start();

		} else {
			// On this path a RemoteException reaches the caller directly, unlike on the delayed
			// path.
			qqService.sendToServiceMsg(msg);
		}

	}

	/**
	 * 用于连接主service用于发送消息的监听器
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Once the binder is cleared, later messages take the delayed retry path until the
			// main service reconnects.
			qqService = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			qqService = IBaseService.Stub.asInterface(service);
		}

	};

	@Override
	public void onDestroy() {
		this.unbindService(conn);
		super.onDestroy();
	};

	public FromServiceMsgFilter getFromServiceMsgFilter() {
		return fromServiceMsgFilter;
	}

	public void setFromServiceMsgFilter(
			FromServiceMsgFilter fromServiceMsgFilter) {
		this.fromServiceMsgFilter = fromServiceMsgFilter;
	}
}
