/*
 * Parcelable result receiver. Writing it to a parcel lazily creates a binder stub, and the copy
 * built from that parcel holds a proxy to the stub. Calling send on the copy therefore reaches the
 * original's onResult across the binder. The stub posts a ResultRunnable to handler when one is
 * set and otherwise calls onResult directly. send itself delivers locally only when local is set;
 * otherwise it goes through binder.
 */
package app.receiver;

import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public class ResultReceiverCompat implements Parcelable {


    /**
     * A copy built from a parcel is never local and has no handler, so its send always goes
     * through the binder read from the parcel.
     */
    ResultReceiverCompat(Parcel in) {
        local = false;
        handler = null;
        binder = ResultReceiverInterface.Stub.asInterface(in.readStrongBinder());
    }

    /**
     * Rebuilds a receiver through the Parcel constructor; newArray returns an array of nulls.
     */
    public static final Creator<ResultReceiverCompat> CREATOR
            = new Creator<ResultReceiverCompat>() {
        public ResultReceiverCompat createFromParcel(Parcel in) {
            return new ResultReceiverCompat(in);
        }

        public ResultReceiverCompat[] newArray(int size) {
            return new ResultReceiverCompat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Synchronized so that concurrent writes create only one stub; later writes reuse the same
        // binder.
        synchronized (this) {
            if (binder == null) {
                binder = new ResultReceiverStub();
            }
            dest.writeStrongBinder(binder.asBinder());
        }
    }

    /**
     * Binder endpoint created in writeToParcel; remote send calls arrive here and are delivered on
     * handler's thread when handler is set.
     */
    class ResultReceiverStub extends ResultReceiverInterface.Stub {
        @Override
        public void send(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        }
    }
    ResultReceiverInterface binder;
    final boolean local;
    final Handler handler;

    /**
     * Holds one result so that it can be delivered later on handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;
        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }
        public void run() {
            onResult(resultCode, resultData);
        }
    }

    /**
     * Callback from receiving the result.
     * @param resultCode	Send data code.
     * @param resultData	Send data.
     */
    protected void onResult(int resultCode, Bundle resultData) {
    }

    /**
     * Send result data back to the initiator.
     */
    public void send(int resultCode, Bundle resultData) {
        // When binder is null, nothing is delivered; a RemoteException from the remote call is
        // caught and ignored.
        if (local) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                onResult(resultCode, resultData);
            }
        } else {
            if (binder != null) {
                try {
                    binder.send(resultCode, resultData);
                } catch (RemoteException e) {
                }
            }
        }
    }
}
