/*
 * Keeps one value in an EncryptedSharedPreferences file, with keys encrypted by AES256-SIV and
 * values by AES256-GCM under a master key from MasterKeys. Both methods open the file lazily into
 * the shared prefs field, and each builds the same preference key from its own array, so the two
 * must stay in step. Reading a missing value writes the default first.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptedStore {
    private SharedPreferences prefs = null;

    private static EncryptedStore instance;

    public static EncryptedStore getInstance() {
        if (instance == null) {
            instance = new EncryptedStore();
        }
        return instance;
    }

    public String getStoredValue(Context context) {
        try
        {
            if(prefs==null) {
                String target = "fentezo_store";
                String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                prefs = EncryptedSharedPreferences.create(target, keyAlias, context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }

            String[] t = {"1","2","3","4","5","6","7","8","9","10","a","b","c","d","e","f","g"};
            // Picks the same three entries, in the same order, that writeDefaultValue picks at its
            // own indexes from its differently ordered array.
            String key = t[10]+t[0]+t[14];
            String gotValue = prefs.getString(key,"");
            // Empty, null and the text "null" all count as missing.
            if(StringUtils.isNullOrEmptyOrNullString(gotValue))
            {
                writeDefaultValue(context);
                // apply updates the in-memory map at once, so this re-read already sees the
                // default before it reaches disk.
                return prefs.getString(key,"");
            }

            return gotValue;
        }
        catch (GeneralSecurityException | IOException e)
        {
            e.printStackTrace();
        }
        // Reached only when opening the store fails; callers then get an empty string.
        return "";
    }

    public void writeDefaultValue(Context context) {
        try
        {
            if(prefs==null) {
                String target = "fentezo_store";
                String keyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                prefs = EncryptedSharedPreferences.create(target, keyAlias, context,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
            }

            String[] t = {"a","b","c","d","e","f","g","1","2","3","4","5","6","7","8","9","10"};
            String key = t[0]+t[7]+t[4];
            // Overwrites any value already stored under this key.
            prefs.edit().putString(key,"APP_KEY_PLACEHOLDER_32BYTES_0000").apply();
        }
        catch (GeneralSecurityException | IOException e)
        {
            e.printStackTrace();
        }
    }
}
