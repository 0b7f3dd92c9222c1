/*
 * Looks up the Google advertising ID on a new thread while a CountDownTimer of timeoutMillis plus
 * 10 ms runs as a timeout. The lookup and the timer both report through the same wrapping
 * callback. The caller thus receives either the ID or an empty string on timeout or error. The
 * timer is per-instance state, guarded by synchronized methods and blocks, and the lookup cancels
 * it when it is done.
 */
package app.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class GaidHelper {
    private CountDownTimer timer = null;
    private static int timeoutMillis = 5000;
    private static GaidHelper instance;

    private synchronized void cancelTimer(){
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }
    public static GaidHelper getInstance(){
        if (instance == null) {
            instance = new GaidHelper();
        }
        return instance;
    }
    
    public void fetchGaid(final Context context, final GaidCallback gaidCallback){
        Logger.debug("GAIDHelper","syncInitGAID");
        // The timeout and the lookup both answer; only the first of them reaches the caller.
        final AtomicBoolean answered = new AtomicBoolean();
        final GaidCallback callback = new GaidCallback() {
            public void onGaidReceived(String gaid) {
                if (answered.compareAndSet(false, true)) {
                    gaidCallback.onGaidReceived(gaid);
                }
            }
        };
        synchronized (this) {
            // A call made while an earlier timer is still pending starts no new timer, so its
            // answer comes from the lookup alone.
            if (this.timer == null) {
                // The tick interval is 1000 ms and onTick does nothing; only onFinish, after 5010
                // ms, matters.
                this.timer = new CountDownTimer(GaidHelper.timeoutMillis + 10, 1000L) {
                    public void onFinish() {
                        Logger.debug("GAIDHelper","countDownTimer onFinish");
                        callback.onGaidReceived("");
                        GaidHelper.this.cancelTimer();
                    }

                    public void onTick(long millisUntilFinished) {
                    }
                };
                this.timer.start();
            }
        }

        // The lookup runs off the calling thread because AdvertisingIdClient.getAdvertisingIdInfo
        // blocks and must not be called on the main thread.
        new Thread(new GaidTask(context,callback)).start();
    }
    private class GaidTask implements Runnable {
        Context appContext;
        private GaidCallback callback;

        public GaidTask(Context context, GaidCallback callback) {
            appContext = context;
            this.callback = callback;
        }

        public void run() {
            Logger.debug("GAIDHelper","GAIDRunable run");
            GaidFetcher fetcher = new GaidFetcher(this.callback);
            String gaid = fetcher.fetchAdvertisingId(appContext);
            // Cancelling before answering stops a later timeout from firing; if the timer has
            // already fired, the AtomicBoolean drops this second answer.
            GaidHelper.this.cancelTimer();
            callback.onGaidReceived(gaid);
        }
    }
    public interface GaidCallback {
        void onGaidReceived(String gaid);
    }
    private class GaidFetcher {
        private GaidCallback callback;

        public GaidFetcher(GaidCallback callback) {
            this.callback = callback;
        }

        /**
         * Returns an empty string when Play services are unavailable, on an I/O failure or on any
         * other exception; otherwise it returns the ID from the returned info.
         */
        public String fetchAdvertisingId(Context context) {
            String gaid = "";
            AdvertisingIdClient.Info idInfo = null;

            try {
                idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            } catch (IOException e) {
                Log.e("getGAID", "IOException:" + e.getMessage());
            } catch (GooglePlayServicesNotAvailableException e) {
                Log.e("getGAID", "GooglePlayServicesNotAvailableException");
            } catch (Exception e) {
                Log.e("getGAID", "Exception:" + e.toString());
            }

            if (idInfo != null) {
                gaid = idInfo.getId();
                Log.w("getGAID", "gaid:" + gaid);
                return gaid;
            }
            return gaid;
        }
    }
}
