/*
 * Binder interface with one call that hands the service a Messenger and gets one back. The stub is
 * the service side: onTransact unpacks the incoming Messenger, calls exchangeMessenger and writes
 * the result. The proxy is the client side and writes the same layout. Both encode a nullable
 * Messenger as an int flag, 1 or 0, followed by the parcel data, so the write and read orders on
 * each side must stay in step. asInterface gives the local object when caller and service share a
 * process, and a proxy otherwise.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Messenger;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface RemoteService extends IInterface {

	public abstract Messenger exchangeMessenger(Messenger messenger) throws RemoteException;

	static abstract class RemoteServiceStub extends Binder implements RemoteService {
		/**
		 * Written by the proxy as the interface token and checked by enforceInterface, so both
		 * sides must use the same string.
		 */
		private static final String DESCRIPTOR = "com.quanorix.ems2.core.remote.IRemoteService";
		static final int TRANSACTION_exchangeMessenger = (IBinder.FIRST_CALL_TRANSACTION + 0);

		public RemoteServiceStub() {
			// Registers this object so queryLocalInterface with DESCRIPTOR finds it within the
			// same process.
			attachInterface(this, DESCRIPTOR);
		}

		public static RemoteService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof RemoteService))) {
				// Same process: calls go straight to the object without parceling.
				return ((RemoteService) iin);
			}
			return new RemoteServiceStub.RemoteServiceProxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_exchangeMessenger: {
					data.enforceInterface(DESCRIPTOR);
					Messenger _arg0;
					// Flag 0 means the client sent null, and no Messenger data follows.
					if ((0 != data.readInt())) {
						_arg0 = Messenger.CREATOR.createFromParcel(data);
					} else {
						_arg0 = null;
					}
					Messenger _result = this.exchangeMessenger(_arg0);
					// Must come before the result, because the proxy calls readException before
					// reading the flag.
					reply.writeNoException();
					if ((_result != null)) {
						reply.writeInt(1);
						_result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
					} else {
						reply.writeInt(0);
					}
					return true;
				}
			}
			// Codes other than the two above go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		static class RemoteServiceProxy implements RemoteService {
			private IBinder remote;

			RemoteServiceProxy(IBinder remote) {
				this.remote = remote;
			}

			@Override
			public IBinder asBinder() {
				return remote;
			}

			@Override
			public Messenger exchangeMessenger(Messenger messenger) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				Messenger _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if ((messenger != null)) {
						_data.writeInt(1);
						messenger.writeToParcel(_data, 0);
					} else {
						_data.writeInt(0);
					}
					remote.transact(RemoteServiceStub.TRANSACTION_exchangeMessenger, _data, _reply, 0);
					// Rethrows an exception reported by the service side before any result is
					// read.
					_reply.readException();
					if ((0 != _reply.readInt())) {
						_result = Messenger.CREATOR.createFromParcel(_reply);
					} else {
						_result = null;
					}
				} finally {
					// Both parcels go back to the pool even when transact or reading throws.
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}

	}
}
