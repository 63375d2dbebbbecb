/*
 * Both ends of a binder contract. Stub turns incoming transactions into calls on a subclass's
 * implementation. Proxy, which asInterface returns for a binder in another process, turns each
 * method into one transaction. Both sides share the descriptor and four consecutive transaction
 * codes. Every call writes its arguments as strings in declaration order and reads back one string
 * reply, which is null except for getParameterValue.
 */
package com.valdafen.tm.cpe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>Binder interface through which other apps read and write the data model's parameter
 * values.</p>
 */
public interface ILocalProviderService extends IInterface {

    String getParameterValue(String param) throws RemoteException;

    void setParameterValue(String param, String value) throws RemoteException;

    void reboot() throws RemoteException;

    void resetToFactory() throws RemoteException;

    /**
     * <p>Adapter class that binds to the server.</p>
     */
    public static abstract class Stub extends Binder implements ILocalProviderService {

        /**
         * Proxy writes this as the interface token, and enforceInterface in onTransact checks it,
         * so both ends must use this exact string.
         */
        private static final String DESCRIPTOR = "com.valdafen.tm.cpe.service.ILocalProviderService";

        /**
         * The four codes are consecutive from FIRST_CALL_TRANSACTION, and onTransact's range check
         * depends on that. A new method needs the next code, and the upper bound of that check
         * must move with it.
         */
        static final int TRANSACTION_GET_PARAMETER_VALUE = IBinder.FIRST_CALL_TRANSACTION;

        static final int TRANSACTION_SET_PARAMETER_VALUE = IBinder.FIRST_CALL_TRANSACTION + 1;

        static final int TRANSACTION_REBOOT = IBinder.FIRST_CALL_TRANSACTION + 2;

        static final int TRANSACTION_RESET_TO_FACTORY = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ILocalProviderService asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }

            // In the service's own process the binder is the Stub itself, so calls go straight to
            // it without parcels.
            IInterface iinterface = obj.queryLocalInterface(DESCRIPTOR);
            if (null != iinterface && iinterface instanceof ILocalProviderService) {
                return ((ILocalProviderService) iinterface);
            }

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the four go to Binder's default handling, which returns false for
            // codes it doesn't know.
            if (code < TRANSACTION_GET_PARAMETER_VALUE || code > TRANSACTION_RESET_TO_FACTORY) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String value = null;
            switch (code) {
            case TRANSACTION_GET_PARAMETER_VALUE:
                value = getParameterValue(data.readString());
                break;
            case TRANSACTION_SET_PARAMETER_VALUE:
                setParameterValue(data.readString(), data.readString());
                break;
            case TRANSACTION_REBOOT:
                reboot();
                break;
            // After the range check, only TRANSACTION_RESET_TO_FACTORY can reach this branch.
            default:
                resetToFactory();
            }
            // Every code writes the no-exception marker and then a string, null for all but the
            // getter, so Proxy.call reads every reply the same way.
            reply.writeNoException();
            reply.writeString(value);
            return true;
        }

        /**
         * <p>proxy to the server</p>
         */
        private static class Proxy implements ILocalProviderService {

            private IBinder mRemote;

            Proxy(IBinder binder) {
                mRemote = binder;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Sends one call with its string arguments and returns the string reply. */
            private String call(int code, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must come first, because the Stub checks it before it reads any
                    // argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    for (String arg : args) {
                        data.writeString(arg);
                    }
                    // Flags 0 makes this a blocking two-way call, so the caller waits until the
                    // service's method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the service side wrote into the reply, before the
                    // string is read.
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String getParameterValue(String param) throws RemoteException {
                return call(TRANSACTION_GET_PARAMETER_VALUE, param);
            }

            @Override
            public void setParameterValue(String param, String value) throws RemoteException {
                call(TRANSACTION_SET_PARAMETER_VALUE, param, value);
            }

            @Override
            public void reboot() throws RemoteException {
                call(TRANSACTION_REBOOT);
            }

            @Override
            public void resetToFactory() throws RemoteException {
                call(TRANSACTION_RESET_TO_FACTORY);
            }
        }
    }
}
