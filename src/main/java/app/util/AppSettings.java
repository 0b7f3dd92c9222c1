/*
 * Keeps a few app-wide flags in private SharedPreferences files, and passes token reads and
 * default-token writes through to EncryptedStore. Each flag except the logout flag lives in its
 * own file under a key of the same name. Every setter uses commit, so the value is on disk when
 * the call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettings {
    private static AppSettings instance;

    /**
     * Created on the first call and reused afterwards; the object holds no state of its own.
     */
    public static AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public String getToken(Context context) {
        return EncryptedStore.getInstance().getStoredValue(context);
    }

    /**
     * Defaults to true until setFirstInit stores a value, while isPrivacyAgreed defaults to false.
     */
    public boolean isFirstInit(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xgIsFirstInit", Context.MODE_PRIVATE);
        return sp.getBoolean("xgIsFirstInit", true);
    }

    public boolean isPrivacyAgreed(Context context) {
        SharedPreferences sp = context.getSharedPreferences("hcPrivateAgreemnt", Context.MODE_PRIVATE);
        return sp.getBoolean("hcPrivateAgreemnt", false);
    }

    public void initSecureStore(Context context) {
        EncryptedStore.getInstance().writeDefaultValue(context);
    }

    public void setFirstInit(Context context, boolean isFirst) {
        SharedPreferences sp = context.getSharedPreferences("xgIsFirstInit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("xgIsFirstInit", isFirst);
        editor.commit();
    }

    public void setLogout(Context context, boolean isLogout) {
        SharedPreferences sp = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("IsLogout", isLogout);
        editor.commit();
    }

    public void setPrivacyAgreed(Context context, boolean value) {
        SharedPreferences sp = context.getSharedPreferences("hcPrivateAgreemnt", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hcPrivateAgreemnt", value);
        editor.commit();
    }
}
