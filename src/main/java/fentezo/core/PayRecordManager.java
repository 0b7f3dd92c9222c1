/*
 * Records purchase results and uploads them in the background. recordPayment fills a PayOrder,
 * builds a JSON object from it and appends it to a JSON array kept in shared preferences. It then
 * hands the JSON to PayManager and, if no upload cycle is pending, starts a countdown one minute
 * later. While the countdown runs, it posts the whole stored array every 30 seconds and stops once
 * the array is empty; pauseTimer and resumeTimer stop and restart it. A product-id map of
 * RecordOption values also feeds PayOrder.setProductId.
 */
package fentezo.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import account2.PurchaseRecordPost;
import app.util.AppUtils;
import googlepay.FentezoApiFactory;
import googlepay.MCUtilsFactory;
import handler.ActivityResultHandler;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import pay.manager.PayManager;
import request.BasePostRequest;
import request.PostParamUtil;

public class PayRecordManager
{
    public static int codeType1 = 1;
    public static int codeType10 = 10;
    public static int codeType11 = 11;
    public static int codeType15 = 15;
    public static int codeType2 = 2;
    public static int codeType4 = 4;
    public static int codeType5 = 5;
    public static int codeType6 = 6;
    public static int codeType7 = 7;
    public static int codeType8 = 8;
    public static int codeType9 = 9;
    public static int codeTypeUserCancel = 3;
    public static int errorCode201 = 201;
    public static int errorCode202 = 202;
    public static int errorCode203 = 203;
    public static int errorCode204 = 204;
    public static int errorCode205 = 205;
    private static PayRecordManager instance;
    // Every 30 seconds for up to a day, uploads the stored pay records until none are left
    private final CountDownTimer flushTimer =

            new CountDownTimer( 86400000L, 30000L )
            {
                // When the 24-hour window ends, the flag is cleared so the next recordPayment
                // schedules a fresh start.
                @Override
                public void onFinish()
                {
                    timerScheduled = false;
                }

                @Override
                public void onTick( long millisUntilFinished )
                {
                    // Ticks that arrive before the handler is ready are skipped but still count
                    // against the 24-hour window.
                    if ( !ActivityResultHandler.getInstance().isReady() )
                    {
                        return;
                    }
                    Log.d( "PayRecord", "onTick" );
                    // Kept true while ticks run, so pauseTimer sets pendingFlush and recordPayment
                    // does not schedule a second start.
                    PayRecordManager.this.timerScheduled = true;

                    JSONArray arr = PayRecordManager.this.loadRecords();
                    // An empty store ends the cycle, and clearing the flag lets the next
                    // recordPayment schedule a new start.
                    if ( arr.length() < 1 )
                    {
                        PayRecordManager.this.timerScheduled = false;
                        PayRecordManager.this.flushTimer.cancel();
                        return;
                    }
                    // Sends the whole stored array on each tick, with no loading indicator and no
                    // parameter check. Entries leave the store only through reset, so the same
                    // array is sent again until reset runs or the window ends.
                    BasePostRequest purchaseRecordPost = new PurchaseRecordPost();
                    purchaseRecordPost.setShowLoading( false );
                    purchaseRecordPost.setCheckParams( false );
                    purchaseRecordPost.setPostData( arr.toString() );
                    purchaseRecordPost.post( FentezoApiFactory.getInstance().getCurrentActivity() );

                }
            };
    /**
     * Raw map from product id to RecordOption; calling addListener again for the same product
     * replaces the earlier option.
     */
    protected Map listeners = new HashMap<>();
    /**
     * Set by pauseTimer when a cycle was active, so resumeTimer knows to restart the countdown.
     */
    private boolean pendingFlush;
    /**
     * True from the moment a start is scheduled until the store is found empty, the window ends or
     * reset runs. It stops recordPayment from scheduling overlapping starts.
     */
    private boolean timerScheduled;

    /**
     * Writes an empty array instead of removing the key, so loadRecords then parses "[]". Does
     * nothing when no activity is current.
     */
    private void clearRecords()
    {
        JSONArray arr = new JSONArray();
        Context context = FentezoApiFactory.getInstance().getCurrentActivity();
        if ( context != null )
        {
            SharedPreferences.Editor edit = context
                    .getSharedPreferences( "fentezo_payRecordList", 0 ).edit();
            edit.putString( "fentezo_payRecordList", arr.toString() );
            edit.apply();
        }

    }

    public static PayRecordManager getInstance()
    {
        if ( instance == null )
        {
            instance = new PayRecordManager();
        }
        return instance;
    }

    /**
     * Returns an empty array when there is no current activity, nothing is stored or the stored
     * text fails to parse, so callers never receive null.
     */
    private JSONArray loadRecords()
    {
        Context context = FentezoApiFactory.getInstance().getCurrentActivity();
        if ( context != null )
        {
            String events = context.getSharedPreferences( "fentezo_payRecordList", 0 )
                    .getString( "fentezo_payRecordList", "" );


            try
            {
                if ( !TextUtils.isEmpty( events ) )

                {
                    return new JSONArray( events );
                }
            }
            catch ( JSONException e)
            {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    /**
     * Reads, extends and rewrites the whole array: stored [{"x":1}] plus {"x":2} is saved as
     * [{"x":1},{"x":2}]. With no current activity the new record is dropped.
     */
    private void saveRecord( JSONObject data )
    {
        JSONArray eventList = loadRecords();
        eventList.put( data );
        Context context = FentezoApiFactory.getInstance().getCurrentActivity();

        if ( context != null )
        {
            SharedPreferences.Editor edit = context
                    .getSharedPreferences( "fentezo_payRecordList", 0 ).edit();
            edit.putString( "fentezo_payRecordList", eventList.toString() );
            edit.apply();


        }
    }

    /**
     * Stops uploads and empties the store. pendingFlush is left unchanged, so a later resumeTimer
     * can still restart the countdown.
     */
    public void reset()
    {
        if ( this.flushTimer != null )
        {
            this.timerScheduled = false;
            this.flushTimer.cancel();
        }
        clearRecords();
    }

    /**
     * Unlike reset and pauseTimer, leaves timerScheduled and pendingFlush unchanged.
     */
    public void cancelTimer()
    {
        if ( flushTimer != null )
        {
            flushTimer.cancel();
        }
    }

    /**
     * Returns null for a product with no registered option, and PayOrder.setProductId then skips
     * the copy.
     */
    public PayRecordManager.RecordOption getListener( String productId )
    {
        return (PayRecordManager.RecordOption) listeners.get( productId );
    }

    /**
     * All three times are Unix seconds: for example, 1234567890123 ms divided by 1000 gives
     * 1234567890.
     */
    public void recordPayment( int state, PayOrder orderInfo )
    {
        orderInfo.setState( state );
        orderInfo.setCreateTime( System.currentTimeMillis() / 1000L );
        orderInfo.setPayTime( System.currentTimeMillis() / 1000L );
        orderInfo.setAccountTime( System.currentTimeMillis() / 1000L );


        // Session data is attached only when logged in. Otherwise account, openid and token keep
        // whatever the caller set, null by default, and are then left out of the JSON.
        if ( FentezoApiFactory.getInstance().isLoggedIn() )
        {
            orderInfo.setAccount( SessionManager.getInstance().getSessionAccount() );
            orderInfo.setOpenid( SessionManager.getInstance().getSessionUserId() );
            orderInfo.setToken( SessionManager.getInstance().session.getToken() );

        }

        orderInfo.setChannel(
                MCUtilsFactory.getInstance().getSdkVersion() );
        try
        {
            // If the version name cannot be read, the error is printed and skipped, and
            // bundle_version is left out of the record.
            orderInfo.setBundleVersion( AppUtils.getVersionName(
                    FentezoApiFactory.getInstance().getCurrentActivity() ) );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
        orderInfo.setGameId( GameInfo.getInstance().getGameId() );


        orderInfo.setGameName( GameInfo.getInstance().getGameName() );
        orderInfo
                .setPackageName( MCUtilsFactory.getInstance().getDeviceId(
                        FentezoApiFactory.getInstance().getCurrentActivity() ) );
        orderInfo.setAppChannel( GameInfo.getInstance().getAppChannel() );
        orderInfo.setPlatform( 1 );
        JSONObject jsonObject = new JSONObject();
        try
        {
            Map extra = new HashMap();

            HashMap baseMap = new HashMap();
            // register_type goes into the common parameters only when the session type is
            // positive.
            int userRegisterType = SessionManager.getInstance().session.getUserRegisterType();
            if (userRegisterType > 0 )
            {
                extra.put( "register_type", String.valueOf( userRegisterType ) );
            }
            Map result = PostParamUtil.addCommonParams(
                    FentezoApiFactory.getInstance().getCurrentActivity(), baseMap, extra );

            // Common parameters are added first, so an order field below with the same key
            // replaces the common value.
            for ( Map.Entry entry : (Set<Map.Entry>) result.entrySet() )
            {
                jsonObject.put( (String) entry.getKey(), entry.getValue() );
            }


            // Zero, negative or null order fields are left out of the JSON rather than sent as
            // empty values.
            if ( orderInfo.getAccountTime() > 0L )
            {
                jsonObject.put( "account_time", orderInfo.getAccountTime() );
            }
            if ( orderInfo.getState() > 0L )
            {
                jsonObject.put( "state", orderInfo.getState() );
            }
            if ( orderInfo.getToken() != null )
            {
                jsonObject.put( "token", orderInfo.getToken() );
            }
            if ( orderInfo.getAccount() != null )
            {
                jsonObject.put( "account", orderInfo.getAccount() );
            }
            if ( orderInfo.getOpenid() != null )
            {
                jsonObject.put( "openid", orderInfo.getOpenid() );
            }
            if ( orderInfo.getBundleVersion() != null )
            {
                jsonObject.put( "bundle_version", orderInfo.getBundleVersion() );
            }
            if ( orderInfo.getMsg() != null )
            {
                jsonObject.put( "msg", orderInfo.getMsg() );
            }
            if ( orderInfo.getPayType() > 0 )
            {
                jsonObject.put( "pay_type", orderInfo.getPayType() );
            }
            if ( orderInfo.getProductId() != null )
            {
                jsonObject.put( "product_id", orderInfo.getProductId() );
            }
            if ( orderInfo.getSdkOrderId() != null )
            {
                jsonObject.put( "sdk_orderId", orderInfo.getSdkOrderId() );
            }
            if ( orderInfo.getItunesReceipt() != null )
            {
                jsonObject.put( "itunes_back", orderInfo.getItunesReceipt() );
            }
            if ( orderInfo.getOrderId() != null )
            {
                jsonObject.put( "orderId", orderInfo.getOrderId() );
            }
            if ( orderInfo.getGameOrderId() != null )
            {
                jsonObject.put( "game_orderId", orderInfo.getGameOrderId() );
            }
            if ( orderInfo.getPrice() > 0 )
            {
                jsonObject.put( "price", orderInfo.getPrice() );
            }
            if ( orderInfo.getCreateTime() > 0L )
            {
                jsonObject.put( "create_time", orderInfo.getCreateTime() );
            }
            if ( orderInfo.getPayTime() > 0L )
            {
                jsonObject.put( "pay_time", orderInfo.getPayTime() );
            }
            if ( orderInfo.getCountry() != null )
            {
                jsonObject.put( "country", orderInfo.getCountry() );
            }
            if ( orderInfo.getSessionId() != null )
            {
                // The sessionId, filled from a RecordOption in PayOrder.setProductId, is sent
                // under the key "currency".
                jsonObject.put( "currency", orderInfo.getSessionId() );
            }
            if ( orderInfo.getLanguage() != null )
            {
                jsonObject.put( "lang_code", orderInfo.getLanguage() );
            }
            // The record is stored before PayManager is notified, so it is already persisted if
            // that call throws.
            saveRecord( jsonObject );
            String data = jsonObject.toString();
            PayManager.getInstance().onPurchaseFinished( data );
            // Only the first payment of a cycle schedules the start; later payments just add to
            // the store. The one-minute delay runs on a java.util.Timer thread.
            if ( !timerScheduled )
            {
                timerScheduled = true;
                TimerTask startTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        PayRecordManager.this.flushTimer.start();
                    }
                };
                new Timer().schedule( startTask, 60000L );
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Restarts the countdown one minute later, but only if pauseTimer interrupted an active cycle.
     * The flag is cleared first, so repeated calls start it only once.
     */
    public void resumeTimer()
    {
        if ( pendingFlush )
        {

            TimerTask startTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    PayRecordManager.this.flushTimer.start();
                }
            };
            pendingFlush = false;
            Timer timer = new Timer();
            timer.schedule( startTask, 60000L );

        }
    }

    /**
     * Always cancels the countdown, but sets pendingFlush only when a cycle was active, so
     * resumeTimer does not start uploads that were never scheduled. timerScheduled stays true
     * meanwhile, so recordPayment does not schedule another start.
     */
    public void pauseTimer()
    {
        if ( flushTimer != null )
        {
            if ( timerScheduled )
            {
                pendingFlush = true;
            }
            flushTimer.cancel();

        }


    }

    /**
     * Must be called before PayOrder.setProductId runs for this product, because the lookup
     * happens inside that setter.
     */
    public void addListener( String productId, PayRecordManager.RecordOption
    option )
    {


        listeners.put( productId, option );

    }

    /**
     * A label and value pair; in the shown code only the value is read, by PayOrder.setProductId.
     */
    public static class RecordOption
    {
        private String label;
        private String value;

        public String getValue()
        {
            return this.value;
        }

        public String getLabel()
        {
            return this.label;
        }

        public void setValue( String value)
        {
            this.value = value;
        }

        public void setLabel( String value)
        {
            this.label = value;
        }
    }


}
