/*
 * The interface of IWebAidlCallback.aidl, in the form the aidl tool generates.
 */
package com.quadania.mobileappsdk.aidl;

/**
 * The answer of the main process to a request of the web process.
 */
public interface IWebAidlCallback extends android.os.IInterface {

    /**
     * Receiving side: a Binder whose onTransact unpacks incoming calls and invokes the abstract
     * onResult that the receiving process implements.
     */
    public static abstract class Stub extends android.os.Binder implements com.quadania.mobileappsdk.aidl.IWebAidlCallback {
        private static final java.lang.String DESCRIPTOR = "com.quadania.mobileappsdk.aidl.IWebAidlCallback";

        public Stub() {
            // Registers this object under DESCRIPTOR, so a same-process queryLocalInterface finds
            // it and no marshalling happens.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the local object when the binder lives in this process,
         * and otherwise a Proxy that marshals each call.
         */
        public static com.quadania.mobileappsdk.aidl.IWebAidlCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.quadania.mobileappsdk.aidl.IWebAidlCallback))) {
                return ((com.quadania.mobileappsdk.aidl.IWebAidlCallback) iin);
            }
            return new com.quadania.mobileappsdk.aidl.IWebAidlCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            java.lang.String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the framework's interface query with the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_onResult: {
                    // Throws when the parcel's token differs from DESCRIPTOR; the arguments are
                    // then read in the order the Proxy writes them: an int, then two strings.
                    data.enforceInterface(descriptor);
                    int _arg0 = data.readInt();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    this.onResult(_arg0, _arg1, _arg2);
                    // Tells the caller's readException that the call ended without an exception.
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Calling side: wraps a remote binder and turns onResult into a transact call.
         */
        private static class Proxy implements com.quadania.mobileappsdk.aidl.IWebAidlCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(int responseCode, java.lang.String actionName, java.lang.String response) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(responseCode);
                    _data.writeString(actionName);
                    _data.writeString(response);
                    // Flags 0 make the call block until the other process's onTransact returns.
                    mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool, so they are recycled even when transact
                    // throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Stub and Proxy share this code; FIRST_CALL_TRANSACTION is the first value free for
         * interface methods.
         */
        static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    public void onResult(int responseCode, java.lang.String actionName, java.lang.String response) throws android.os.RemoteException;
}
