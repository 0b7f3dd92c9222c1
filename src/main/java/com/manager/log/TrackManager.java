/*
 * Routes analytics events to a market. Adjust events are sent through the Adjust SDK, FB events
 * are only written to logcat, and Owner events do nothing. The three-argument `Track` can limit an
 * event to a single send by storing a "Market_key" boolean in PerfenceTools, so PerfenceTools must
 * be initialised first.
 */
package com.manager.log;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.cocos.game.AppActivity;
import com.cocos.game.BridgeUtil;

import java.math.BigDecimal;

public class TrackManager {
    private AppActivity _appActivity;
    private boolean debug = true;
    private static TrackManager mInstance;
    private String _currencyType ="USD";//货币类型

    public static TrackManager getInstance() {
        if (mInstance == null) {
            mInstance = new TrackManager();
        }
        return mInstance;
    }

    public void init(AppActivity activity) {
        _appActivity = activity;
    }

    protected void track_adjust(final String key) {
        AdjustEvent adjustEvent = new AdjustEvent(key);
        Adjust.trackEvent(adjustEvent);

        BridgeUtil.log("Adjust LogEvent:" + key);
    }

    /**
     * Only writes the key to logcat; nothing is sent anywhere.
     */
    protected void track_fb(final String key) {

        Log.d("FB LogEvent", key);
    }

    /**
     * Owner, or any other value, matches neither branch and is ignored.
     */
    public void Track(final String key, final TrackConst.Market market) {
        if (market == TrackConst.Market.FB) {
            track_fb(key);
            return;
        }

        if (market == TrackConst.Market.Adjust) {
            track_adjust(key);
        }
    }


    public void Track(final String key, final TrackConst.Market market, boolean single) {
        if (single) {
            // For Owner the key stays "", so every single-send Owner call shares one flag.
            String onceKey = "";
            if (market == TrackConst.Market.FB) {
                onceKey =
                        String.format("%s_%s", "FB", key);
            }

            if (market == TrackConst.Market.Adjust) {
                onceKey =
                        String.format("%s_%s", "Adjust", key);
            }

            boolean flag = PerfenceTools.getInstance().getBoolean(onceKey);
            // Once the flag is stored, the event is never sent again from these preferences, even
            // across restarts.
            if (flag) return;
            Track(key, market);
            // The flag is stored after sending, so if `Track` throws, the flag stays unset and the
            // next call retries.
            PerfenceTools.getInstance().setBoolean(onceKey, true);
        } else {
            Track(key, market);
        }
    }

    public void TrackPurcharseAdjust(String currencyType,double price,String eventName,String strorderId) {
        AdjustEvent adjustEvent = new AdjustEvent(eventName);
        // Revenue is attached with the caller's currency; the `_currencyType` field is not used
        // here.
        adjustEvent.setRevenue(price, currencyType);
        adjustEvent.setOrderId(strorderId);
        Adjust.trackEvent(adjustEvent);
        Log.d("Adjust LogEvent", "Adjust purcharsed");
    }

    /**
     * Logs only; the price and currency are not sent anywhere.
     */
    public void TrackPurcharseFB(String currencyType,double price) {
        BigDecimal decimal = BigDecimal.valueOf(price);
        Log.d("FB LogEvent", "FB Purcharsed");
    }
}
