/*
 * Hashes the string's UTF-8 bytes via DeviceId.DigestUtils.md5Hex; null text throws.
 */
package app.util;

import java.nio.charset.StandardCharsets;

public abstract class Md5Util {
    public static String md5(String text) {
        return DeviceId.DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}
