/*
 * Small string helpers: a blank test, a random id and an e-mail mask.
 */
package app.util;

import java.util.Random;

public abstract class StringUtils {
    public static boolean isNullOrEmptyOrNullString(String s) {
        if (s == null || s.length() == 0) {
            return true;
        } else {
            return "null".equals(s);
        }
    }

    public static String randomId() {
        // 62 letters and digits, from which each of the 18 characters is drawn.
        String source = "1234567890qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM";
        Random defRandom = new Random();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < 18; i++) {
            int index = defRandom.nextInt(source.length());
            builder.append(source.charAt(index));
        }
        return builder.toString();
    }

    public static String maskEmail(String content) {
        if (!isNullOrEmptyOrNullString(content)) {
            int idx = content.indexOf("@");
            if (idx > 7) {
                return content.substring(0, 2) + "***" + content.substring(idx - 3);
            } else if (idx > 4) {
                return content.substring(0, 2) + "***" + content.substring(idx);
            }
        }
        return content;
    }
}
