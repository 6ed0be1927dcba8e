/*
 * Hand-written binder interface for the config service, with a Stub on the service side and a
 * Proxy on the client side. The Proxy writes the interface token and then the arguments into a
 * Parcel and calls transact with a code. The Stub's onTransact switches on that code, checks the
 * token, reads the arguments in the same order and calls the real method. It then writes an
 * exception header and the result. Both sides must agree on DESCRIPTOR, on the transaction codes
 * and on the order of fields, or calls fail or misread data.
 */
package com.drarivik.cloudconfig.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.drarivik.cloudconfig.deepcloudconfig.ConfigInfo;

import java.util.List;

public interface ICloudConfigService extends IInterface {

    List<ConfigInfo> getConfigList(int scene_type, String class_name) throws RemoteException;

    String getConfig(int scene_type, String key) throws RemoteException;

    void refresh() throws RemoteException;

    void reportEvent(String eventName) throws RemoteException;

    abstract class Stub extends Binder implements ICloudConfigService {

        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface. It
         * is also the key under which attachInterface registers the stub for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.drarivik.cloudconfig.ipc.ICloudConfigService";

        /**
         * Codes are shared by Stub and Proxy. Code 1 equals Binder.FIRST_CALL_TRANSACTION, and
         * none of them clashes with INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_getConfig = 1;
        static final int TRANSACTION_getConfigList = 2;
        static final int TRANSACTION_refresh = 3;
        static final int TRANSACTION_reportEvent = 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so that queryLocalInterface in the same
            // process returns it instead of a proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null gives null. A binder in the same process yields the stub itself, so calls skip
         * parcelling. Any other binder is wrapped in a Proxy.
         */
        public static ICloudConfigService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }

            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof ICloudConfigService) {
                return (ICloudConfigService) iInterface;
            }

            return new Proxy(iBinder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query by writing DESCRIPTOR with no exception
                // header.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getConfig: {
                    // Reads and checks the token before any argument, and throws SecurityException
                    // on a mismatch. The token must therefore come first.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _result = getConfig(_arg0, _arg1);
                    // Exception header that Proxy's readException consumes before it reads the
                    // result.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getConfigList: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    List<ConfigInfo> _result = getConfigList(_arg0, _arg1);
                    reply.writeNoException();
                    // A null list is written with a length of -1, so the Proxy's
                    // createTypedArrayList gives null back to the caller.
                    reply.writeTypedList(_result);
                    return true;
                }
                case TRANSACTION_refresh: {
                    data.enforceInterface(DESCRIPTOR);
                    refresh();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    reportEvent(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }

            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ICloudConfigService {

            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getConfig(int scene_type, String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(scene_type);
                    data.writeString(key);
                    // Flags 0 make this a synchronous call that blocks until the service writes
                    // the reply.
                    remote.transact(TRANSACTION_getConfig, data, reply, 0);
                    // Rethrows on this side any exception that the service wrote into the reply
                    // header.
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycling in finally returns both parcels to the pool, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void refresh() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    remote.transact(TRANSACTION_refresh, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List<ConfigInfo> getConfigList(int scene_type, String class_name) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(scene_type);
                    data.writeString(class_name);
                    remote.transact(TRANSACTION_getConfigList, data, reply, 0);
                    reply.readException();
                    // Builds each ConfigInfo through its CREATOR in the order it was written.
                    return reply.createTypedArrayList(ConfigInfo.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void reportEvent(String event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(event);
                    remote.transact(TRANSACTION_reportEvent, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

}
