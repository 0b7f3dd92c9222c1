/*
 * Turns a span of time into a localized plural string, using the language from FentezoApiFactory
 * with English as the fallback. Each method builds a context with that locale and resolves plural
 * ids by name through InflaterUtils.
 */
package app.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import googlepay.FentezoApiFactory;

import java.util.Locale;

public abstract class TimeFormatter {

    /*
    Output 例子: 2 days ago / 3 hours ago / 20 minutes ago / just now

    功能: 将计算出的时间差(2 days ago / 3 hours ago / 20 minutes ago / just now)返回
    */

    public static String formatTimeAgo(Context context,long time, long pastTime) {
        // abs makes the order of the two times irrelevant.
        long diffMillis = Math.abs(time - pastTime);
        long totalSeconds = diffMillis / 1000;

        // Example: 90,061,000 ms is 90,061 s, so 1 day, 1 hour and 1 minute. Only the largest
        // nonzero unit is shown, here days_ago with 1.
        long days = totalSeconds / (24 * 3600);
        long hours = (totalSeconds % (24 * 3600)) / 3600;
        long minutes = (totalSeconds % 3600) / 60;

        String languageTag = FentezoApiFactory.getInstance().getLanguage();
        if (languageTag.equals("")) {
            languageTag = "en";
        }

        Locale locale = Locale.forLanguageTag(languageTag);
        Resources res = context.getResources();
        // A copy, so the caller's context keeps its own locale.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        Context localizedCtx = context.createConfigurationContext(config);
        Resources localizedRes = localizedCtx.getResources();

        if (days > 0) {
            // The int cast chooses the plural form, and the long is the value formatted into the
            // text.
            return localizedRes.getQuantityString(
                    InflaterUtils.getResId(context, "plurals", "days_ago"),
                    (int) days, days
            );
        } else if (hours > 0) {
            return localizedRes.getQuantityString(
                    InflaterUtils.getResId(context, "plurals", "hours_ago"),
                    (int) hours, hours
            );
        } else if (minutes > 0) {
            return localizedRes.getQuantityString(
                    InflaterUtils.getResId(context, "plurals", "minutes_ago"),
                    (int) minutes, minutes
            );
        } else {
            // Under 60 seconds, including zero.
            return InflaterUtils.getLocalizedString(context, "just_now");
        }
    }

    public static String formatSeconds(Context context,long totalSeconds) {

        String languageTag = FentezoApiFactory.getInstance().getLanguage();
        if (languageTag.equals("")) {
            languageTag = "en";
        }
        Locale locale = Locale.forLanguageTag(languageTag);
        Resources res = context.getResources();
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);

        Context localizedCtx = context.createConfigurationContext(config);
        Resources localizedRes = localizedCtx.getResources();

        // An id of 0 from a missing plurals entry makes getQuantityString throw
        // Resources.NotFoundException, which is not caught here. Beyond Integer.MAX_VALUE the cast
        // wraps, so the plural form can differ from the printed long.
        return localizedRes.getQuantityString(
                InflaterUtils.getResId(context, "plurals", "sec_fmt"),
                (int) totalSeconds, totalSeconds
        );
    }
}
