/*
 * Binder plumbing for the auto-configuration service. Callers turn an IBinder into an
 * IAutoConfigService with Stub.asInterface, which returns the service object itself when it lives
 * in the same process and otherwise wraps the binder in Proxy. The interface declares no calls of
 * its own, so the only transaction Stub answers itself is the descriptor query; every other code
 * goes to Binder's default handling.
 */
package com.valdafen.tm.cpe.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * <p>Binder interface of the auto-configuration service.</p>
 */
public interface IAutoConfigService extends IInterface {
    /**
     * <p>Adapter class that binds to the server.</p>
     */
    public static abstract class Stub extends Binder implements IAutoConfigService {

        /**
         * <p>identifier for the server</p>
         */
        private static final String DESCRIPTOR = "com.valdafen.tm.cpe.service.IAutoConfigService";

        /**
         * <p>creates a new stub</p>
         */ 
        public Stub() {
            // Registering under DESCRIPTOR is what lets queryLocalInterface in asInterface find
            // this object and skip the proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * <p>provides the binder interface</p>
         * @param obj binder
         */

        public static IAutoConfigService asInterface(IBinder obj) {
            if (null == obj) {
                return null;
            }

            // A null result means the binder belongs to another process or registered a different
            // descriptor, so it gets wrapped in a Proxy.
            IInterface iinterface = obj.queryLocalInterface(DESCRIPTOR);
            if(null != iinterface && iinterface instanceof IAutoConfigService) {
                return ((IAutoConfigService)iinterface);
            }

            return new Proxy(obj);
        }

        /**
         * <p> Get an interface token </p>
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * <p>process a command from the RPC server</p>
         * @param code command
         * @param data input
         * @param reply output
         * @param flags flags
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            boolean flag = true;
            switch (code) {
            // INTERFACE_TRANSACTION asks which interface the binder implements; the reply carries
            // the descriptor and the method returns true.
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                break;
            default:
                flag = super.onTransact(code, data, reply, flags);
            }

            return flag;
        }

        /**
         * <p>proxy to the server</p>
         */
        private static class Proxy implements IAutoConfigService {

            /**
             * <p>Generate a proxy</p>
             * @param binder the binder for remote communication
             */
            Proxy(IBinder binder) {
                mRemote = binder;
            }

            /**
             * <p>provide access to the binder from the remote proxy</p>
             */
            @Override
            public IBinder asBinder() {
                return  mRemote;
            }

            /**
             * <p>provide access to the descriptor from the remote proxy</p>
             */
            public String getInterfaceDescriptor() {
                // This is the same constant the stub registers, so both sides name the same
                // interface.
                return DESCRIPTOR;
            }

            /** <p>the remote that the proxy communicates with</p>*/
            private IBinder mRemote;
        }
    }
}
