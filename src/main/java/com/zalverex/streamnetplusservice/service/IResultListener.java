/*
 * A Binder callback contract with two synchronous calls: OnError sends an int and a string, and
 * OnCreated sends a typed list of TaskInfoInternal. asInterface returns the Stub itself when
 * caller and implementation share a process. Otherwise it returns a Proxy that writes the
 * arguments into a Parcel and blocks in transact. On the implementing side, onTransact reads them
 * back in the same order and calls the abstract method. Both ends must agree on DESCRIPTOR and the
 * transaction codes, because enforceInterface rejects a call whose token names another interface.
 */
package com.zalverex.streamnetplusservice.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Binder interface through which the StreamNet+ service reports the outcome of a task request:
 * the created tasks, or an error code (a TaskErrorCode ordinal) with its detail.
 */
public interface IResultListener extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IResultListener {
        /**
         * The interface token that every Proxy call writes first and enforceInterface checks. It
         * is also the reply to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.zalverex.streamnetplusservice.service.IResultListener";

        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface find this object in
            // the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static IResultListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // In-process this returns the Stub itself, so calls skip parceling entirely. The
            // instanceof check guards against an object of another type registered under the same
            // descriptor.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IResultListener))) {
                return ((IResultListener)iin);
            }
            // A remote binder; every call through the Proxy becomes a transact on it.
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
                    // Answers the framework's query for the interface name without checking a
                    // token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_OnError: {
                    // Reads the int and then the string, the order in which the Proxy's OnError
                    // writes them.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.OnError(_arg0, _arg1);
                    // Writes a clean status, which the Proxy's readException then finds.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_OnCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds each element with TaskInfoInternal.CREATOR; a list written as null
                    // comes back null.
                    List<TaskInfoInternal> _arg0 = data.createTypedArrayList(TaskInfoInternal.CREATOR);
                    this.OnCreated(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not handled here, unknown ones included, go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IResultListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void OnError(int code, String detail) throws RemoteException {
                // Both parcels come from the pool and are recycled in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(code);
                    _data.writeString(detail);
                    // Flag 0 makes the call synchronous: it blocks until the other side's
                    // onTransact has returned.
                    mRemote.transact(Stub.TRANSACTION_OnError, _data, _reply, 0);
                    // Rethrows here an exception that the other side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void OnCreated(List<TaskInfoInternal> taskList) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the list size and then each element through its own writeToParcel,
                    // which CREATOR on the other side reverses.
                    _data.writeTypedList(taskList);
                    mRemote.transact(Stub.TRANSACTION_OnCreated, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; both sides must use the same numbers for the
         * same method.
         */
        static final int TRANSACTION_OnError = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_OnCreated = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    public void OnError(int code, String detail) throws RemoteException;

    public void OnCreated(List<TaskInfoInternal> taskList) throws RemoteException;
}
