/*
 * Binder interface that carries one storage-status callback, a type code and a path, across
 * processes. Stub is the receiving side. asInterface returns the local object when the binder
 * lives in the same process and otherwise wraps the binder in Proxy. Proxy writes the interface
 * token, the int and the string into a parcel and sends them under TRANSACTION_onStatusChanged.
 * Stub.onTransact checks the token, reads the two values in the same order and calls
 * onStatusChanged. Both sides must agree on the descriptor, the field order and the transaction
 * code.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStorageStatusChangeListener extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IStorageStatusChangeListener {
        /**
         * The proxy writes this token and the stub checks it, so the two strings must match
         * exactly.
         */
        private static final String DESCRIPTOR = "com.zalverex.streamnetplusservice.service.IStorageStatusChangeListener";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IStorageStatusChangeListener interface, generating a
         * proxy if needed.
         */
        public static IStorageStatusChangeListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is a Stub in this process, so calls go straight
            // to it without parceling.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IStorageStatusChangeListener))) {
                return ((IStorageStatusChangeListener)iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStatusChanged: {
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // which rejects calls meant for another interface.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0;
                    _arg0 = data.readInt();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onStatusChanged(_arg0, _arg1);
                    // Tells the proxy that the call finished without an exception; the proxy's
                    // readException consumes this header.
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStorageStatusChangeListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onStatusChanged(int type, String path) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(type);
                    _data.writeString(path);
                    // Flags 0 makes the call synchronous, so it blocks until the remote onTransact
                    // returns.
                    mRemote.transact(Stub.TRANSACTION_onStatusChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Parcels come from a pool and go back to it here, even when transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        static final int TRANSACTION_onStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onStatusChanged(int type, String path) throws RemoteException;
}
