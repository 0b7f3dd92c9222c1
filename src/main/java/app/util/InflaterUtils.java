/*
 * Looks up resource ids by name in the app's own package, and reads strings in the language that
 * FentezoApiFactory reports. Every lookup goes through getResId, which returns 0 on a null context
 * or any error. That is the same value getIdentifier gives for a name it cannot find.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import googlepay.FentezoApiFactory;

import java.util.HashMap;
import java.util.Locale;

public abstract class InflaterUtils {
    private static HashMap cache = new HashMap();

    public static int getIdRes(Context ctx, String idName) {
        return getResId(ctx, "id", idName);
    }

    public static int getDrawableRes(Context ctx, String id) {
        return getResId(ctx, "drawable", id);
    }

    public static int getResId(Context ctx, String defType, String name) {
        if (ctx == null) {
            Logger.error("MCHInflaterUtils", "Context is null");
            return 0;
        }
        try {
            Resources res = ctx.getResources();
            return res.getIdentifier(name, defType, ctx.getPackageName());
        } catch (Exception e) {
            Logger.error("MCHInflaterUtils", "Error getting resource: " + e.getMessage());
            return 0;
        }
    }

    public static int getLayoutRes(Context ctx, String layoutName) {
        return getResId(ctx, "layout", layoutName);
    }


    /**
     * Returns "" for an unknown key or any failure, so callers get text either way.
     */
    public static String getLocalizedString(Context ctx, String key) {
        try {
            int resId = getResId(ctx, "string", key);
            if (resId == 0) {
                Log.e("MCHInflaterUtils", "String resource not found: " + key);
                return "";
            }

            String languageTag = FentezoApiFactory.getInstance().getLanguage();
            // An empty language falls back to English.
            if (languageTag.equals("")) {
                languageTag = "en";
            }

            Locale locale = Locale.forLanguageTag(languageTag);
            Resources res = ctx.getResources();
            // A copy, so the configuration of ctx keeps its own locale.
            Configuration config = new Configuration(res.getConfiguration());
            config.setLocale(locale);

            Context localizedCtx = ctx.createConfigurationContext(config);
            // The id found through ctx is valid here too, since both contexts read the same
            // package; only the locale of the chosen value differs.
            return localizedCtx.getResources().getString(resId);
        } catch (Exception e) {
            Log.e("MCHInflaterUtils", "Error getting string by language tag: " + e.getMessage());
            return "";
        }
    }
}
