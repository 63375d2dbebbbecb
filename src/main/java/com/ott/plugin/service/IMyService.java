/*
 * Defines the Binder contract for the billing plug-in. The Stub runs on the service side and
 * dispatches incoming transaction codes to Authentication or ValueAddedOrder. Its Proxy runs on
 * the client side and writes each call into a Parcel. asInterface picks between the two: it
 * returns the local Stub when caller and service share a process, and a Proxy otherwise. Each call
 * writes the interface token and then one string, and each reply carries an exception header and
 * then one string.
 */
package com.ott.plugin.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the billing plug-in: authentication and value-added orders, each a JSON
 * request answered with a JSON string. DESCRIPTOR, the transaction codes and the argument order
 * must match on both sides of the call.
 */
public interface IMyService extends IInterface {

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IMyService {
        private static final String DESCRIPTOR = "com.ott.plugin.service.IMyService";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IMyService interface, generating a proxy if needed.
         */
        public static IMyService asInterface(IBinder obj) {
            // A null binder, for instance before the service is connected, yields null instead of
            // a proxy.
            if ((obj == null)) {
                return null;
            }
            // In the same process this returns the Stub itself, so calls skip Parcel marshalling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IMyService))) {
                return ((IMyService)iin);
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
                // Answers the descriptor query that the system sends to identify the interface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_Authentication: {
                    // Checks the token that Proxy.call wrote first. A token for another descriptor
                    // makes enforceInterface throw a SecurityException.
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.Authentication(data.readString());
                    // The no-exception header must come before the result, because Proxy.call
                    // reads the exception header before the string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_ValueAddedOrder: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.ValueAddedOrder(data.readString());
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
            }
            // Codes this interface does not know go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IMyService {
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
            public String Authentication(String request) throws RemoteException {
                return call(Stub.TRANSACTION_Authentication, request);
            }

            @Override
            public String ValueAddedOrder(String request) throws RemoteException {
                return call(Stub.TRANSACTION_ValueAddedOrder, request);
            }

            /**
             * The request and reply layout here must mirror onTransact exactly: token then string
             * out, exception header then string back.
             */
            private String call(int code, String request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(request);
                    // Flag 0 makes the call synchronous, so the calling thread blocks until the
                    // plug-in answers.
                    mRemote.transact(code, _data, _reply, 0);
                    // Rethrows on this side any exception that the service wrote into the reply.
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    // The parcels go back to the pool even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes are counted from FIRST_CALL_TRANSACTION by method position. Both apps must use the
         * same numbers, or calls reach the wrong method.
         */
        static final int TRANSACTION_Authentication = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_ValueAddedOrder = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }

    /** Authenticates with the billing platform; answers the user token and client id. */
    public String Authentication(String request) throws RemoteException;

    /** Orders a value-added service with the token that Authentication gave. */
    public String ValueAddedOrder(String request) throws RemoteException;
}
