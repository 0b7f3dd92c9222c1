/*
 * Gives the app one device UUID, held in a static field and mirrored to a file so it survives
 * restarts. The first constructor call reads the file; failing that, it derives an id from the
 * Android id and build serial; failing that, it picks a random id, and then it writes the result
 * out. Later calls reuse the field and only retry the write if it has not yet succeeded.
 * DigestUtils adds an MD5 hex helper.
 */
package app.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.util.UUID;

public class DeviceId {
    /**
     * volatile lets the unsynchronized first check see a UUID that another thread set inside the
     * lock.
     */
    protected static volatile UUID deviceUuid;
    protected static boolean saved;

    public DeviceId(Context context) {
        if (deviceUuid == null) {
            synchronized (DeviceId.class) {
                if (deviceUuid == null) {
                    saved = false;
                    String data = FileUtils.readFile(context, "hcplaydata.txt", true, true);
                    String id = null;
                    if (data != null) {
                        // The stored text may end with a line break, which UUID.fromString would
                        // reject.
                        id = data.replace("\n", "");
                    }

                    if (id != null) {
                        try {
                            deviceUuid = UUID.fromString(id);
                            saved = true;
                        } catch (IllegalArgumentException e) {
                            // an empty or damaged id file is made anew below
                        }
                    }
                    if (deviceUuid == null) {
                        try {
                            final String androidId = Settings.Secure.getString(context.getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            String serial = Build.class.getField("SERIAL").get(null).toString();
                            // A name-based UUID, so the same Android id and serial give the same
                            // id again if the file is lost.
                            deviceUuid = UUID.nameUUIDFromBytes((androidId + serial).getBytes("utf8"));
                        } catch (Exception e) {
                            // Any failure above, such as reading SERIAL by reflection, falls back
                            // to a random id.
                            deviceUuid = UUID.randomUUID();
                        }
                        saved = false;
                    }
                }
            }
        }

        if (!saved && deviceUuid != null) {
            // Keeps the write result, so a failed write is tried again by the next constructor
            // call.
            saved = FileUtils.writeFile(context, "hcplaydata.txt", deviceUuid.toString(), true, true);
        }
    }

    public String getDeviceId() {
        return deviceUuid.toString();
    }

    public abstract static class DigestUtils {


        /**
         * Encoding a byte array to MD5 hex string
         * @param data : The bytes array that should be encoded into MD5 hex string
         * @return encoded MD5 hex string
         */
        public static final String md5Hex(byte[] data) {
            char[] hexCodes = new char[] {
                    '0', '1', '2', '3', '4',
                    '5', '6', '7', '8', '9',
                    'a', 'b', 'c', 'd', 'e', 'f'
            };
            try {
                MessageDigest md = MessageDigest.getInstance("MD5");
                md.update(data);
                byte[] bytes = md.digest();

                final int len = bytes.length;
                char[] out = new char[2 * len];
                int i = 0;
                for (int j = 0; j < len; j++){
                    // Example: byte 0xAB is -85 as an int; >>> 4 then & 0x0F gives 10, so 'a', and
                    // the low nibble gives 'b'. The mask drops the sign bits that widening the
                    // byte brings in, and a 16-byte MD5 digest becomes 32 characters.
                    out[i++] = hexCodes[(bytes[j] >>> 4) & 0x0F];
                    out[i++] = hexCodes[bytes[j] & 0x0F];
                }
                return new String(out);
            }
            catch (Exception e){
                return null;
            }
        }
    }
}
