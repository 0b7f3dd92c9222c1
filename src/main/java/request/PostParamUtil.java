/*
 * Prepares request bodies for BasePostRequest. addCommonParams fills a map with game, device,
 * locale and attribution fields. signAndEncode turns the map into key-sorted JSON, encrypts it,
 * and signs the concatenated values together with the game's sign key. wrapRequestData encrypts a
 * ready-made string and signs that string alone. Both encoders return a JSON body with fgame_id,
 * data and sign; they return null when encryption fails and an empty string on a JSON error.
 */
package request;

import googlepay.FentezoApiFactory;
import googlepay.MCUtilsFactory;

import fentezo.core.GameInfo;

import android.content.Context;

import app.util.Logger;
import app.util.Md5Util;

import handler.ActivityResultHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PostParamUtil {
    // 加入通用参数
    public static Map addCommonParams(Context context, Map params, Map extraParams) {
        // Stays 0 when the package info can't be read, so appVer is then sent as "0".
        int appVersion = 0;
        FentezoApiFactory api = FentezoApiFactory.getInstance();
        params.put("fgame_id", GameInfo.getInstance().getGameId());
        params.put("fgame_name", GameInfo.getInstance().getGameName());

        params.put("UID", MCUtilsFactory.getInstance().getDeviceId(api.getCurrentActivity()));

        params.put("sdk_version", MCUtilsFactory.getInstance().getSdkVersion());

        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("appVer", String.valueOf(appVersion));
        params.put("app_channel", GameInfo.getInstance().getAppChannel());
        params.put("platform", String.valueOf(1));
        if (MCUtilsFactory.getInstance().checkEmulator()) {
            params.put("emulator", "1");
        } else {
            params.put("emulator", "0");
        }
        // Only register_type is copied from extraParams; a null map, or one without that key, adds
        // nothing.
        if ((extraParams != null) && (extraParams.containsKey("register_type"))) {
            params.put("register_type", (String) extraParams.get("register_type"));
        }

        if (MCUtilsFactory.getInstance().checkEmulator()) {
            params.put("emulator", "1");
        } else {
            params.put("emulator", "0");
        }
        // gaid and adjust fall back to empty strings, so both keys are present in every request.
        if (MCUtilsFactory.getInstance().getDeviceInfo() != null) {
            params.put("gaid", MCUtilsFactory.getInstance().getDeviceInfo());
        } else {
            params.put("gaid", "");
        }
        if (ActivityResultHandler.getInstance().getAdjust() != null) {
            params.put("adjust", ActivityResultHandler.getInstance().getAdjust());
        } else {
            params.put("adjust", "");
        }
        // lang_code is the device's default language, while locale is the language the API factory
        // holds, and the two can differ.
        params.put("lang_code", Locale.getDefault().getLanguage());
        params.put("locale", api.getLanguage());
        params.put("model", MCUtilsFactory.getInstance().getDeviceModel());
        params.put("sys", "Android");
        params.put("sysVer", MCUtilsFactory.getInstance().getAndroidVersion());
        return params;
    }

    // 按 key 排序后加密参数并签名
    public static String signAndEncode(Map params) {
        String result = "";
        String value = "";
        // A null or empty map yields "", which BasePostRequest still sends, since it skips only
        // null.
        if ((params == null) || (params.size() < 1)) {
            return result;
        }
        ArrayList entries = new ArrayList(params.entrySet());

        // Sorting by key fixes the order in which values are concatenated for the signature. For
        // example, entries b=2 and a=1 give the value string "12". Keys are compared before they
        // are trimmed.
        Collections.sort((List) entries, new Comparator() {
            public int compareByKey(Map.Entry first, Map.Entry second) {
                return ((String) first.getKey()).compareTo((String) second.getKey());
            }

            public int compare(Object first, Object second) {
                return compareByKey((Map.Entry) first, (Map.Entry) second);
            }
        });
        JSONObject json = new JSONObject();
        try {
            for (Iterator iterator = entries.iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                // Null values become "" so that both the JSON and the concatenated signature
                // string get a string here.
                if (entry.getValue() == null) {
                    entry.setValue("");
                }
                json.put(((String) entry.getKey()).trim(), (String) entry.getValue());
                value = value + (String) entry.getValue();
            }
            String jsonStr = json.toString();
            Logger.warn("PostParamUtil", "data base:" + jsonStr);
            String encFormat = CryptoUtils.encrypt(jsonStr);
            // A null result means CryptoUtils caught an error, and BasePostRequest then sends
            // nothing.
            if (encFormat == null) {
                return null; // not encrypted: nothing is sent
            }
            JSONObject body = new JSONObject();
            body.put("fgame_id", GameInfo.getInstance().getGameId());
            body.put("data", CryptoUtils.appendVersion(encFormat));
            // sign is the MD5 of the trimmed concatenated values followed by the sign key; trim
            // affects only the two ends of the whole string.
            body.put("sign", Md5Util.md5(value.trim()+ GameInfo.getInstance().getSignKey()));
            Logger.warn("PostParamUtil", body.toString());
            result = body.toString();
        } catch (JSONException e) {
            // A JSON failure gives "" rather than null, so the caller still sends a request.
            result = "";
        }
        return result;

    }

    public static String wrapRequestData(String data) {
        String str = "";
        JSONObject json;
        try {
            json = new JSONObject();
            json.put("fgame_id", GameInfo.getInstance().getGameId());
            String encFormat = CryptoUtils.encrypt(data);
            if (encFormat == null) {
                return null; // not encrypted: nothing is sent
            }
            json.put("data", CryptoUtils.appendVersion(encFormat));
            // Unlike signAndEncode, the sign here is the MD5 of the raw data alone, with no sign
            // key appended.
            json.put("sign", Md5Util.md5(data));
        } catch (JSONException e) {
            str = "";
            return str;
        }
        str = json.toString();
        return str;
    }
}
