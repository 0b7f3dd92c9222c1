/*
 * Process-wide holder of device and app details reported to the game. getInstance lazily creates
 * the single instance, and init must be called with the activity before the device-id and inset
 * methods, because it stores the activity that they read. The other getters read build fields,
 * the default locale or the package manager on each call.
 * isLogged is a plain flag.
 */
package com.cocos.game;

import googlepay.MCUtilsFactory;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import com.cocos.lib.GlobalObject;

import java.util.List;
import java.util.Locale;

public class ClientInfo {

    private static ClientInfo _instance;
    private DisplayCutout displayCutout;
    private Activity _app;
    private boolean isLogged;
    public static final String CLIENT_TYPE = "200";
    public static final String CHANNEL_ID = "2";
    public static final String TEST_Index = "0";
    public static final String PACK_ID = "2101";
    public static final String SHELL_URL = "https://account.shell.example";

    public static ClientInfo getInstance() {
        if (_instance == null) {
            _instance = new ClientInfo();
        }
        return _instance;
    }

    public static void init(Activity ins){
        getInstance()._app = ins;
        // Cutouts exist only from API 28 (P). The root insets are null while the decor view is not
        // attached, and then the stored cutout stays unset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = ins.getWindow().getDecorView().getRootWindowInsets();
            if(rootWindowInsets!=null){
                getInstance().displayCutout =  rootWindowInsets.getDisplayCutout();
            }
        }
    }

    public String getDeviceId(){
        String androidId = MCUtilsFactory.getInstance().getDeviceId(_app);
        BridgeUtil.log("androidld  ="+androidId);
        return androidId;
    }
    public String getDeviceName(){
        String DeviceName = Build.MODEL;
        return DeviceName;
    }
    public String getOSType(){
        String OSType = "android";
        return OSType;
    }
    public String getOSVersion(){
        String OSVersion = Build.VERSION.RELEASE;
        return OSVersion;
    }
    public String getPackageName(){
        Context mContext = GlobalObject.getContext();
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        return appInfo.packageName;
    }
    /**
     * Reads the insets afresh on each call and returns the top safe inset in pixels as a string.
     * It returns "0" below API 28, without insets, without a cutout, or when the cutout has no
     * bounding rectangles.
     */
    public String getSafeInsetTop(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets rootWindowInsets = _app.getWindow().getDecorView().getRootWindowInsets();
            if(rootWindowInsets!=null){
                displayCutout = rootWindowInsets.getDisplayCutout();
                if(displayCutout!=null) {
                    List<Rect> rects = displayCutout.getBoundingRects();
                    if (rects == null || !(rects.size() > 0)) {
                       return "0";
                    }
                    return String.valueOf(displayCutout.getSafeInsetTop());
                }
            }
        }
        return "0";
    }
    public String getSysLanguage(){
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        // Every "zh" substring becomes "cn", so "zh" gives "cn" while "en" is unchanged.
        language = language.replace("zh", "cn");
        BridgeUtil.log("-----------"+language);
        return language;
    }
    public int getVersionCode() {
        Context mContext = GlobalObject.getContext();
        ApplicationInfo appInfo = mContext.getApplicationInfo();
        // Falls back to 1 when the package manager cannot find this package.
        int versionCode = 1;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(appInfo.packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public boolean isLogged() {
        return isLogged;
    }

    public void setLogged(boolean logged) {
        isLogged = logged;
    }
}
