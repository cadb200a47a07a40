/*
 * Stand-in for the store's install-referrer service interface (an AIDL interface; the store's library is not
 * served): the Java that AIDL generates for "Bundle getInstallReferrer(String packageName)", written by hand.
 * Stub is the service side, asInterface gives the caller a proxy that calls through a Parcel (or the Stub
 * itself when the binder is local).
 */
package com.onestore.android.external.installreferrer;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IGetInstallReferrerService extends IInterface {

    Bundle getInstallReferrer(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IGetInstallReferrerService {

        private static final String DESCRIPTOR = "com.onestore.android.external.installreferrer.IGetInstallReferrerService";
        static final int TRANSACTION_getInstallReferrer = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGetInstallReferrerService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGetInstallReferrerService) return (IGetInstallReferrerService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getInstallReferrer: {
                    data.enforceInterface(DESCRIPTOR);
                    String packageName = data.readString();
                    Bundle result = getInstallReferrer(packageName);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetInstallReferrerService {

            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle getInstallReferrer(String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    remote.transact(TRANSACTION_getInstallReferrer, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
