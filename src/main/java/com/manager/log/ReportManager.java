/*
 * Sends error messages coming from the JS side to an HTTP endpoint and to Firebase Crashlytics,
 * after filtering some of them out. A message is dropped if its fourth line is a "Please load
 * bundle ... first" notice, or if the same message hash was reported successfully within the last
 * ten minutes. `records` maps each message hash to the time of its last successful upload. The
 * timestamp is written only from the HTTP success callback, so failed uploads do not start the
 * quiet period. All of this state lives in one lazily created singleton, and the URL and player
 * set on it apply to later reports.
 */
package com.manager.log;

import http.HttpHelper;

import android.util.Log;

import com.cocos.game.ClientInfo;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import model.PlayerModel;

public class ReportManager{
    private String reportRootURL = "https://report.example";
    /**
     * Keyed by `String.hashCode`, so two different messages with the same hash share one quiet
     * period.
     */
    private Map<Integer, Long> records;
    private PlayerModel playerModel;
    private static ReportManager _instance;
    public ReportManager(){
        records = new ConcurrentHashMap<Integer, Long>();
        // Player ids are "0" until `setPlayerModel` is called.
        playerModel = new PlayerModel("0", "0");
    }

    public String getReportRootURL(){
        return reportRootURL;
    }

    public void setPlayerModel(PlayerModel model){
        playerModel = model;
    }

    public void setReportRootURL(String url){
        reportRootURL = url;
    }

    public static ReportManager getInstance(){
        if (_instance == null){
            _instance = new ReportManager();
        }
        return _instance;
    }

    private void commit(int hash){
        records.put(hash, System.currentTimeMillis());
    }

    // 规则1： 第4行出现 Please load bundle ... first 不报
    private final static String LEFT_STR = "Please load bundle ";
    private final static String RIGHT_STR = " first";
    /**
     * Example: for "a\nb\nc\nPlease load bundle main first", `strs[3]` contains LEFT_STR, and "
     * first" is found at length − 6, so the message is suppressed. Messages with fewer than four
     * lines are never suppressed by this rule.
     */
    private boolean rule1(String msg){
        boolean bRet = false;
        String strs[] = msg.split("\n");
        if (strs.length >= 4){
            String s = strs[3];
            boolean bLeft = s.indexOf(LEFT_STR) >= 0;
            int nIndex = s.lastIndexOf(RIGHT_STR);
            Log.d("Report", String.format("%s %d,%d,%d", s, nIndex, s.length(), RIGHT_STR.length()));
            // Requires " first" to be the very end of the line, not just present somewhere in it.
            boolean bRight = nIndex == (s.length() - RIGHT_STR.length());
            bRet = bLeft && bRight;
        }
        return bRet;
    }


    private boolean rule_arr(String msg){
        if (rule1(msg))return true;
        if (rule_time(msg.hashCode()))return true;
        return false;
    }
    // 10分钟之内不再报。
    private boolean rule_time(int hash){
        if (!records.containsKey(hash))return false;
        long lastval = records.get(hash);
        long now = System.currentTimeMillis();
        long miliseconds = now - lastval;
        // 10 × 60 × 1000 = 600000 ms; a repeat at exactly ten minutes is still suppressed.
        return miliseconds <= 10 * 60 * 1000;
    }
    public static void onErrorFromJs(String msg){
        // A filtered message skips both the HTTP upload and the Crashlytics record.
        if (getInstance().rule_arr(msg))
            return;
        String url = getInstance().getReportRootURL().concat("/client-log/new");
        PlayerModel player = getInstance().playerModel;
        int hash = msg.hashCode();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("packid", ClientInfo.PACK_ID);
        builder.add("msg", msg);
        builder.add("hashcode", String.valueOf(hash));
        builder.add("sid", player.getSid());
        builder.add("pid", player.getPid());
        String deviceId = ClientInfo.getInstance().getDeviceId();
        builder.add("deviceid", deviceId);
        // This query string is only written to the debug log; the request itself carries the form
        // body built above.
        String s = url + "?";
        s += "packid=2101";
        s += "&msg=" + msg;
        s += "&hashcode=" + msg.hashCode();
        s += "&sid=" + player.getSid();
        s += "&pid=" + player.getPid();
        s += "&deviceid=" + deviceId;
        Log.d("Report", s);
        HttpHelper.post(url, builder, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("Report", "onFailure");
                e.printStackTrace();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx replies leave no record, so the same message is reported again the next
                // time it arrives.
                if (response.isSuccessful()) {
                    Log.d("Report ", "response:" + response.body().string());
                    getInstance().commit(hash);
                }
                response.close();
            }
        });
        //firebase
        FirebaseCrashlytics.getInstance().setCustomKey("packid", ClientInfo.PACK_ID);
        // Crashlytics keys and the exception are recorded whatever the HTTP outcome, and they are
        // not subject to the ten-minute window once the filter has passed.
        FirebaseCrashlytics.getInstance().setCustomKey("msg", msg);
        FirebaseCrashlytics.getInstance().setCustomKey("sid", player.getSid());
        FirebaseCrashlytics.getInstance().setCustomKey("pid", player.getPid());
        Exception exception = new Exception(msg);
        FirebaseCrashlytics.getInstance().recordException(exception);
    }
}
