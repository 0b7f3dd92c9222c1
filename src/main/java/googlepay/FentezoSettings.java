/*
 * Reads the bundled hcplaysettings.json asset and answers key lookups from its text. loadSettings
 * reads the file eagerly and caches it only if it is non-empty. readSetting and readArray read the
 * file lazily if nothing is cached, then parse the whole JSON text again on every call. Each
 * public getter is a single key lookup, so a missing key shows up as an empty string or a null
 * array instead of an exception.
 */
package googlepay;

import android.content.Context;
import android.content.res.AssetManager;

import app.util.Logger;
import app.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FentezoSettings {
    public static FentezoSettings getInstance() {
        if (instance == null) {
            instance = new FentezoSettings();
        }
        return instance;
    }

    /**
     * Holds the raw file text and is null until loadSettings succeeds or a lookup triggers a lazy
     * read. A failed lazy read caches the empty string, so lookups never retry the file, although
     * loadSettings still rereads it.
     */
    private String settingsJson;

    private static FentezoSettings instance;

    /**
     * Reads the asset as UTF-8 line by line and appends a newline after each line, so the result
     * ends with one. On an IOException it returns an empty string.
     */
    private String loadSettingsFile(Context context) {
        AssetManager assetManager = context.getResources().getAssets();

        try {
            InputStream inputStream = assetManager.open("hcplaysettings.json");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line + "\n");
            }
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();

            return stringBuilder.toString();
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error("FentezoSettings", "文件读取失败");
            return "";
        }
    }

    private String readSetting(Context context, String key) {
        if (this.settingsJson == null) {
            this.settingsJson = this.loadSettingsFile(context);
            Logger.debug("FentezoSettings", "读取信息：" + this.settingsJson.length());
        }
        try {

            // The text is parsed on every lookup. An empty cached string makes the JSONObject
            // constructor throw, and the lookup then returns an empty string.
            JSONObject jsonObject = new JSONObject(this.settingsJson);

            // getString throws JSONException for a missing key, and the catch turns that into an
            // empty string. A number value comes back as its text.
            return jsonObject.getString(key);

        } catch (JSONException e) {
            Logger.error("FentezoSettings", "解析失败:"+key);
            return "";
        }
    }



    private JSONArray readArray(Context context, String key) {
        if (this.settingsJson == null) {
            this.settingsJson = this.loadSettingsFile(context);
            Logger.debug("FentezoSettings", "读取信息：" + this.settingsJson.length());
        }
        try {

            JSONObject jsonObject = new JSONObject(this.settingsJson);

            // Returns null when the key is missing or its value is not an array, so callers of
            // getPayConfig and getPermissions must check for null.
            return jsonObject.getJSONArray(key);

        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("FentezoSettings", "解析失败");
            return null;
        }
    }

    public boolean loadSettings(Context context) {
        String json = loadSettingsFile(context);
        // Text rejected by this check, including the empty string that a failed read returns,
        // gives false and leaves the existing cache unchanged.
        if (StringUtils.isNullOrEmptyOrNullString(json)) {
            return false;
        } else {
            this.settingsJson = json;
            return true;
        }
    }

    public String getAdjustSandbox(Context context) {
         return  this.readSetting(context, "adjust_sandbox");

    }

    public String getAdjustToken(Context context) {
        return  this.readSetting(context, "adjust_token");
    }

    public String getAppChannel(Context context) {
        return  this.readSetting(context, "app_channel");
    }

    public String getGameId(Context context) {
        return  this.readSetting(context, "gameid");
    }

    public String getGameName(Context context) {
        return this.readSetting(context, "gamename");
    }

    public  String getAccessKey(Context context){
        return this.readSetting(context,"access_key");
    }

    public String getGameUrl(Context context) {
        return this.readSetting(context, "gameurl");
    }

    public String getGoogleServerId(Context context) {
        return this.readSetting(context, "google_server_id");
    }

    public String getKefuText(Context context) {
        return this.readSetting(context, "kefu_text");
    }

    /**
     * Always true; init relies on it to choose the full language tag.
     */
    public boolean isSupported(Context context) {return true;}

    public JSONArray getPayConfig(Context context) {
        return this.readArray(context, "pay");
    }

    public JSONArray getPermissions(Context context) {
        return this.readArray(context, "permissions");
    }

    public boolean isServerOffline(Context context) {
        String serv_offline = this.readSetting(context, "serv_offline");
        // Only the exact string 1 means offline. A missing key, an empty value or any other text
        // gives false.
        if (StringUtils.isNullOrEmptyOrNullString(serv_offline)) {
            return false;
        }
        return serv_offline.equals("1");
    }

    public String getUserPrivacyUrl(Context context) {
        return this.readSetting(context, "user_private_serv_url");
    }

    public String getUserRegServName(Context context) {
        return this.readSetting(context, "user_reg_serv_name");
    }

    public String getUserRegServName2(Context context) {
        return this.readSetting(context, "user_reg_serv_name2");
    }

    public String getUserRegServUrl(Context context) {
        return this.readSetting(context, "user_reg_serv_url");
    }
    public String getUserRegServUrl2(Context context) {
        return this.readSetting(context, "user_reg_serv_url2");
    }

}
