/*
 * The interface of IWebAidlInterface.aidl, in the form the aidl tool generates.
 */
package com.quadania.mobileappsdk.aidl;

/**
 * What the web process asks of the main process: a named action with its arguments, answered
 * through the callback.
 */
public interface IWebAidlInterface extends android.os.IInterface {

    /**
     * Receiving side: onTransact decodes each request and calls the abstract handleWebAction that
     * the serving process implements.
     */
    public static abstract class Stub extends android.os.Binder implements com.quadania.mobileappsdk.aidl.IWebAidlInterface {
        private static final java.lang.String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlInterface";

        public Stub() {
            // Attaching under DESCRIPTOR lets asInterface in the same process return this object
            // directly.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null, a local binder with this descriptor is cast and returned, and
         * any other binder is wrapped in a Proxy so that calls cross processes.
         */
        public static com.quadania.mobileappsdk.aidl.IWebAidlInterface asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quadania.mobileappsdk.aidl.IWebAidlInterface))) {
                return ((com.quadania.mobileappsdk.aidl.IWebAidlInterface) iin);
            }
            return new com.quadania.mobileappsdk.aidl.IWebAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_handleWebAction: {
                    // Throws SecurityException when the interface token is not DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    // The callback arrives as a binder and is wrapped back into an
                    // IWebAidlCallback, which is a Proxy when the callback lives in the caller's
                    // process; a null binder gives a null callback.
                    com.quadania.mobileappsdk.aidl.IWebAidlCallback _arg3 = com.quadania.mobileappsdk.aidl.IWebAidlCallback.Stub.asInterface(data.readStrongBinder());
                    // When called from another process, this runs on a binder thread, and the
                    // caller stays blocked until it returns because the proxy's transact is not
                    // one-way.
                    this.handleWebAction(_arg0, _arg1, _arg2, _arg3);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Calling side: each call writes its arguments in the same order onTransact reads them.
         */
        private static class Proxy implements com.quadania.mobileappsdk.aidl.IWebAidlInterface {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void handleWebAction(int reqType, java.lang.String requestName, java.lang.String extraArgs, com.quadania.mobileappsdk.aidl.IWebAidlCallback callback) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(reqType);
                    _data.writeString(requestName);
                    _data.writeString(extraArgs);
                    // A null callback is sent as a null binder, which the receiving Stub turns
                    // back into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_handleWebAction, _data, _reply, 0);
                    // Re-throws here any exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    // Recycled in finally, so the pooled parcels are returned even on
                    // RemoteException.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub and Proxy use this code to route the interface's only method.
         */
        static final int TRANSACTION_handleWebAction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void handleWebAction(int reqType, java.lang.String requestName, java.lang.String extraArgs, com.quadania.mobileappsdk.aidl.IWebAidlCallback callback) throws android.os.RemoteException;
}
