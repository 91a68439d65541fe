/*
 * Binder interface in the usual AIDL shape. A receiving process extends Stub and implements the
 * two callbacks, while a caller gets a Proxy from asInterface and calls them remotely. Each call
 * carries one FromServiceMsg in that class's own parcel format. The descriptor string ties both
 * ends to the same interface.
 */
package com.tencent.qphone.base.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The app's callback that the account service calls with its replies.
 */
public interface IBaseActionListener extends IInterface {
	void onRecvFromMsg(FromServiceMsg msg) throws RemoteException;

	void onActionResult(FromServiceMsg msg) throws RemoteException;

	abstract class Stub extends Binder implements IBaseActionListener {
		private static final String DESCRIPTOR = "com.tencent.qphone.base.remote.IBaseActionListener";
		/**
		 * Transaction codes; Proxy and onTransact must agree on these values.
		 */
		static final int RECV = FIRST_CALL_TRANSACTION, RESULT = FIRST_CALL_TRANSACTION + 1;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IBaseActionListener asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			// In the same process the local Stub is returned and called directly; otherwise calls
			// go through a Proxy over the binder.
			return local instanceof IBaseActionListener ? (IBaseActionListener) local : new Proxy(binder);
		}

		public IBinder asBinder() {
			return this;
		}

		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			if (code != RECV && code != RESULT) {
				return super.onTransact(code, data, reply, flags);
			}
			// Throws SecurityException if the interface token written by Proxy does not match.
			data.enforceInterface(DESCRIPTOR);
			FromServiceMsg msg = FromServiceMsg.CREATOR.createFromParcel(data);
			if (code == RECV) {
				onRecvFromMsg(msg);
			} else {
				onActionResult(msg);
			}
			// Writes the success header that Proxy's readException checks.
			reply.writeNoException();
			return true;
		}

		private static class Proxy implements IBaseActionListener {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			/**
			 * msg must be non-null, since it is flattened without a null marker.
			 */
			private void call(int code, FromServiceMsg msg) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					msg.writeToParcel(data, 0);
					// Flags 0 make this a blocking two-way call that returns once the remote
					// callback has finished.
					remote.transact(code, data, reply, 0);
					reply.readException();
				} finally {
					data.recycle();
					reply.recycle();
				}
			}

			public void onRecvFromMsg(FromServiceMsg msg) throws RemoteException {
				call(RECV, msg);
			}

			public void onActionResult(FromServiceMsg msg) throws RemoteException {
				call(RESULT, msg);
			}
		}
	}
}
