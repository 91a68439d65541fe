/*
 * Sends ToServiceMsg requests to the account service over a binder. The interface has two calls
 * and a hand-written Stub and Proxy in the shape AIDL produces. A caller turns a bound IBinder
 * into an IBaseService through asInterface. The Proxy writes the interface token and the message
 * into a Parcel, transacts, and reads back either nothing or a FromServiceMsg. On the receiving
 * side Stub.onTransact checks the token, rebuilds the message with ToServiceMsg.CREATOR and passes
 * it to the implementation, so both sides must agree on the codes and the token string.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The account service's interface, bound from the separate account-service app.
 */
public interface IBaseService extends IInterface {
	void sendToServiceMsg(ToServiceMsg msg) throws RemoteException;

	FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException;

	abstract class Stub extends Binder implements IBaseService {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseService";
		/**
		 * Codes start at FIRST_CALL_TRANSACTION because Binder reserves the lower ones. SEND is
		 * that value and SEND_SYNC is one above it, and the Proxy and onTransact both rely on this
		 * pairing.
		 */
		static final int SEND = FIRST_CALL_TRANSACTION, SEND_SYNC = FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			// Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
			// returns it and calls skip marshalling.
			attachInterface(this, DESCRIPTOR);
		}

		/** The service itself when it runs in this process, else a proxy that calls it. */
		public static IBaseService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof IBaseService ? (IBaseService) local : new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			// Any other code, including the platform's own interface queries, falls through to
			// Binder's default handling.
			if (code != SEND && code != SEND_SYNC) {
				return super.onTransact(code, data, reply, flags);
			}
			// enforceInterface throws a SecurityException when the parcel's token is not
			// DESCRIPTOR, before any message field is read.
			data.enforceInterface(DESCRIPTOR);
			ToServiceMsg msg = ToServiceMsg.CREATOR.createFromParcel(data);
			if (code == SEND) {
				sendToServiceMsg(msg);
				// The no-exception header is written before any result, so the proxy's
				// readException consumes it first and the FromServiceMsg follows it.
				reply.writeNoException();
			} else {
				FromServiceMsg result = sendSyncToServiceMsg(msg);
				reply.writeNoException();
				result.writeToParcel(reply, 0);
			}
			return true;
		}

		private static class Proxy implements IBaseService {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * The request parcel is always recycled here. The reply parcel is returned still open,
			 * and the caller recycles it after reading.
			 */
			private Parcel call(int code, ToServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					msg.writeToParcel(data, 0);
					remote.transact(code, data, reply, 0);
					// If the remote side wrote an exception into the reply, readException rethrows
					// it here in the caller's process.
					reply.readException();
					return reply;
				} finally {
					data.recycle();
				}
			}

			public void sendToServiceMsg(ToServiceMsg msg) throws RemoteException {
				// A one-way send has nothing to read back, so the reply is recycled at once.
				call(SEND, msg).recycle();
			}

			public FromServiceMsg sendSyncToServiceMsg(ToServiceMsg msg) throws RemoteException {
				Parcel reply = call(SEND_SYNC, msg);
				try {
					return FromServiceMsg.CREATOR.createFromParcel(reply);
				} finally {
					reply.recycle();
				}
			}
		}
	}
}
