/*
 * Binder interface with a single call, getServiceName, laid out like AIDL-generated code. Stub is
 * the server side: a service subclasses it, implements getServiceName, and onTransact unpacks
 * incoming calls. asInterface gives callers either the local Stub itself, when the binder lives in
 * their process, or a Proxy that packs the call into a Parcel and sends it with transact. Both
 * ends must agree on DESCRIPTOR and the transaction code.
 */
package com.dianping.znct.holy.dckeepalive.doubleprocess;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProcessService extends android.os.IInterface {

    String getServiceName() throws RemoteException;

    abstract class Stub extends Binder implements ProcessService {
        /**
         * Interface token written by Proxy and checked by enforceInterface; it must match on both
         * ends.
         */
        private static final String DESCRIPTOR = "com.dianping.znct.holy.dckeepalive.doubleprocess.ProcessService";
        /**
         * The only method code; any added method needs its own code at or above
         * FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_getServiceName = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /***
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /***
         * Cast an IBinder object into a ProcessService interface,
         * generating a proxy if needed.
         */
        public static ProcessService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached Stub only for a binder in this process,
            // which avoids Parcel round trips.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ProcessService))) {
                return ((ProcessService) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the system's query for this interface's descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getServiceName: {
                    // Throws if the caller's token is not DESCRIPTOR, before the implementation is
                    // called.
                    data.enforceInterface(DESCRIPTOR);
                    String result = this.getServiceName();
                    // The status goes first so that Proxy's readException finds it ahead of the
                    // string.
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /***
         * proxy class
         */
        private static class Proxy implements ProcessService {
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
            public String getServiceName() throws RemoteException {
                // Parcels come from a pool and are returned in finally, even when transact or
                // readException throws.
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                String result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ProcessService.Stub.TRANSACTION_getServiceName, data, reply, 0);
                    // Rethrows any exception the remote side wrote into the reply.
                    reply.readException();
                    result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
