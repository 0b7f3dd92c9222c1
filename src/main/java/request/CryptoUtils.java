/*
 * Encrypts request payloads with AES-GCM, using a key built from the stored token, and appends the
 * SDK build number to the result. PostParamUtil places the output in its data field. Any error
 * during encryption is printed and turned into a null return, which callers treat as "send
 * nothing".
 */
package request;

import android.app.Activity;

import app.sdk.SdkConstants;

import app.util.AppSettings;
import app.util.Base64;

import googlepay.FentezoApiFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtils {
    /**
     * Aes加密
     */
    public static String encrypt(String plainText) {
        String ret = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            FentezoApiFactory factory = FentezoApiFactory.getInstance();
            Activity activity = factory.getCurrentActivity();
            // The token's bytes become the key, and AES accepts only 16, 24 or 32 of them; any
            // other length makes init throw, so encrypt returns null. init also generates the IV
            // that getIV reads back.
            cipher.init(Cipher.ENCRYPT_MODE, buildKey(AppSettings.getInstance().getToken(activity)));
            byte[] iv = cipher.getIV();
            byte[] encryptedData = cipher.doFinal(plainText.getBytes());
            // IV(12 字节) + 密文(含 16 字节 tag)
            byte[] output = new byte[12 + 16 + plainText.getBytes().length];
            System.arraycopy(iv, 0, output, 0, 12);
            System.arraycopy(encryptedData, 0, output, 12, encryptedData.length);
            ret = Base64.encode(output);
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        }
        return ret;
    }

    /**
     * The marker and the build number are joined straight onto the Base64 text; for example, "abc"
     * becomes "abcversion:" followed by the number.
     */
    public static String appendVersion(String encrypted) {
        return encrypted + "version:" + SdkConstants.BUILD_NUMBER;
    }


    /**
     * The token's raw bytes are used directly as the key. A null token throws
     * NullPointerException, which is printed, rethrown and caught in encrypt.
     */
    private static SecretKeySpec buildKey(String text) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(text.getBytes(),
                    "AES");
            return keySpec;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

}
