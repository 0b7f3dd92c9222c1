/*
 * Binder interface of ResultReceiverCompat, in the shape aidl generates: one one-way call, send.
 * Stub is the receiving end; asInterface gives the Stub itself when it lives in this process and
 * otherwise a Proxy that writes the call into a transaction.
 */
package app.receiver;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ResultReceiverInterface extends IInterface {

    /**
     * Declared to throw RemoteException because, through a Proxy, the call crosses a binder; on
     * the Stub side the subclass's own send runs when a transaction arrives.
     */
    void send(int resultCode, Bundle resultData) throws RemoteException;

    abstract class Stub extends Binder implements ResultReceiverInterface {
        /**
         * Proxy writes this as the interface token and the Stub checks it with enforceInterface,
         * so both ends must use the same string or the incoming call is rejected.
         */
        private static final String DESCRIPTOR = "app.receiver.ResultReceiverInterface";
        /**
         * FIRST_CALL_TRANSACTION is the lowest code open to user calls; send is the only one, so
         * onTransact passes every other code to Binder.
         */
        static final int TRANSACTION_send = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, which is what lets queryLocalInterface in
            // asInterface find it within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ResultReceiverInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Returns the Stub itself when obj lives in this process, so calls skip parceling; a
            // remote binder gives null here and is wrapped in a Proxy.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ResultReceiverInterface) {
                return (ResultReceiverInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the framework's query for which interface this binder
            // serves.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_send) {
                // The reads follow Proxy's write order of token, int, then bundle; changing one
                // side alone misreads the parcel.
                data.enforceInterface(DESCRIPTOR);
                int resultCode = data.readInt();
                Bundle resultData = data.readBundle();
                send(resultCode, resultData);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ResultReceiverInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void send(int resultCode, Bundle resultData) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(resultCode);
                    data.writeBundle(resultData);
                    // FLAG_ONEWAY returns without waiting for the receiver, so no reply parcel is
                    // passed and an exception thrown by the remote send does not come back here.
                    remote.transact(TRANSACTION_send, data, null, IBinder.FLAG_ONEWAY);
                } finally {
                    // In finally so the pooled parcel is returned even when transact throws.
                    data.recycle();
                }
            }
        }
    }
}
