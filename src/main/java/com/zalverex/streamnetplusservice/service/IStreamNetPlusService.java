/*
 * A Binder contract with two synchronous calls. getPlayURL sends a URL and an optional header map
 * and gets a string back; stopPlay sends nothing and gets nothing. The Proxy writes the interface
 * token, the arguments and a presence flag for the map, then blocks in transact. The Stub's
 * onTransact reads them back in the same order, calls the implementation, and writes the status
 * before any result. asInterface uses the Stub directly in the same process and wraps a remote
 * binder in a Proxy.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the StreamNet+ service (another app, bound by StreamNetManage when it runs):
 * the play URL for a URL and its request headers, and stopping playback.
 */
public interface IStreamNetPlusService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IStreamNetPlusService {
        /**
         * The token that every Proxy call writes first and that enforceInterface checks on
         * receipt.
         */
        private static final String DESCRIPTOR = "com.zalverex.streamnetplusservice.service.IStreamNetPlusService";

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IStreamNetPlusService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // The same-process case: calls go straight to the implementation, and the header map
            // is passed as the same object, not copied.
            if (((iin != null) && (iin instanceof IStreamNetPlusService))) {
                return ((IStreamNetPlusService)iin);
            }
            // A remote binder; each call is parceled and sent through transact.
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
                case INTERFACE_TRANSACTION: {
                    // Answers the descriptor query without checking a token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getPlayURL: {
                    data.enforceInterface(DESCRIPTOR);
                    // A URL written as null is read back as null and passed on unchanged.
                    String _arg0 = data.readString();
                    // A leading 0 stands for a null map, 1 for a map that follows.
                    MyMap _arg1 = (0 != data.readInt()) ? MyMap.CREATOR.createFromParcel(data) : null;
                    // The implementation's return value, null included, goes into the reply as is.
                    String _result = this.getPlayURL(_arg0, _arg1);
                    reply.writeNoException();
                    // The status comes before the result because the Proxy reads readException
                    // first and readString second.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_stopPlay: {
                    data.enforceInterface(DESCRIPTOR);
                    // The token is checked even though stopPlay carries no arguments.
                    this.stopPlay();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IStreamNetPlusService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public String getPlayURL(String url, MyMap header) throws RemoteException {
                // Pooled parcels are always recycled in finally, whether transact returns or
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(url);
                    // A null header is allowed; the flag written here tells onTransact whether to
                    // call MyMap.CREATOR.
                    if (header != null) {
                        _data.writeInt(1);
                        // MyMap then writes its own entry count and pairs right after the flag.
                        header.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flag 0 blocks this thread until the other side has answered.
                    mRemote.transact(Stub.TRANSACTION_getPlayURL, _data, _reply, 0);
                    _reply.readException();
                    // readException has already rethrown any remote exception, so only a normal
                    // answer reaches this line.
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopPlay() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the reply carries just the status.
                    mRemote.transact(Stub.TRANSACTION_stopPlay, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Numbered from FIRST_CALL_TRANSACTION; the numbering has to match between caller and
         * implementation.
         */
        static final int TRANSACTION_getPlayURL = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_stopPlay = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public String getPlayURL(String url, MyMap header) throws RemoteException;

    public void stopPlay() throws RemoteException;
}
