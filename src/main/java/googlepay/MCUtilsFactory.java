/*
 * Gathers device facts for the SDK: a device id, a carrier label, the OS release, brand and model,
 * the SDK version, an emulator guess, and a SHA-256 fingerprint of the app's signing certificate.
 * Most methods read the platform directly on each call. The emulator and deviceInfo values are
 * plain stored fields that other code fills through the setters, and checkEmulator never writes
 * them.
 */
package googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import app.sdk.SdkConstants;

import app.util.DeviceId;
import app.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MCUtilsFactory {
    public static MCUtilsFactory getInstance() {
        if (instance == null) {
            instance = new MCUtilsFactory();
        }
        return instance;
    }

    private static MCUtilsFactory instance;

    private boolean emulator = false;
    private String deviceInfo = "";

    /**
     * android.os.SystemProperties is hidden from the public SDK, so it is reached through
     * reflection, and any reflection failure is thrown to the caller. get is static, so the
     * receiver passed to invoke is ignored.
     */
    private String getSystemProperty(String key) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Class<?> c = Class.forName("android.os.SystemProperties");
        Method get = c.getMethod("get", String.class);
        return (String)get.invoke(c, key);
    }

    /**
     * Any exception from DeviceId is caught and turned into an empty string.
     */
    public String getDeviceId(Activity activity) {
        try {
            DeviceId deviceIdUtil = new DeviceId(activity);
            String deviceId = deviceIdUtil.getDeviceId();
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public boolean getEmulator() {
        return emulator;
    }

    /**
     * An empty SIM operator code gives an empty name. A code in the fixed list maps to its label,
     * and any other code maps to the unknown label.
     */
    public String getOperatorName(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperator();
        String operatorName = "";
        if (operator.length() > 0) {
            if (operator.equals("46000") || operator.equals("46002")) {
                operatorName = "中国移动";
            } else if (operator.equals("46003")) {
                operatorName = "中国电信";
            } else if (operator.equals("46001")) {
                operatorName = "中国联通";
            } else {
                operatorName = "未知";
            }
        }
        Logger.warn("MCUtilsFactory", "运营商："+operatorName);
        return operatorName;
    }

    /**
     * For example, release 13 gives Android13, with no space between the parts.
     */
    public String getAndroidVersion() {
        String version = Build.VERSION.RELEASE;
        Logger.warn("MCUtilsFactory", "操作系统:Android" + version);
        return "Android" + version;
    }

    /**
     * Brand and model are joined with one space, and the same text is logged.
     */
    public String getDeviceModel() {
        String manufacture = android.os.Build.BRAND;
        String deviceName = android.os.Build.MODEL;
        Logger.warn("MCUtilsFactory", "手机型号：" + manufacture + " " + deviceName);
        return manufacture + " " + deviceName;
    }

    public String getSdkVersion() {
        return SdkConstants.VERSION_NAME;
    }

    /**
     * Checks the properties in order and returns true at the first match, skipping the rest. Every
     * value is lowercased before it is compared.
     */
    public boolean checkEmulator() {
        try {
            if (this.getSystemProperty("ro.product.cpu.abi").toLowerCase().contains("x86")) {
                Logger.debug("MCUtilsFactory", "isEmulator=true, x86");
                return true;//找到模拟器特有的abi指令集
            }
            if (this.getSystemProperty("ro.hardware").toLowerCase().contains("goldfish")) {
                Logger.debug("MCUtilsFactory", "isEmulator=true, goldfish");
                return true;//找到模拟器特有的硬件信息
            }
            // This value must equal 1 exactly; the other checks test for a substring.
            if (this.getSystemProperty("ro.kernel.qemu").toLowerCase().equals("1")) {
                Logger.debug("MCUtilsFactory", "isEmulator=true, emu");
                return true;
            }
            if (this.getSystemProperty("ro.product.model").toLowerCase().contains("sdk")) {
                //Android模拟器自带的官方AVD输出的产品型号中带有sdk的字眼)
                Logger.debug("MCUtilsFactory", "isEmulator=true, sdk");
                return true;
            }
            if (this.getSystemProperty("ro.product.manufacturer").toLowerCase().contains("unknown")) {
                Logger.debug("MCUtilsFactory", "isEmulator=true, unknown");
                return true;
            }
            if (this.getSystemProperty("ro.product.device").toLowerCase().contains("generic")) {
                Logger.debug("MCUtilsFactory", "isEmulator=true, generic");
                return true;
            }
        } catch (Exception e) {
            // A failure on any property stops the remaining checks and falls through to false.
            Logger.debug("MCUtilsFactory", e.toString());
        }
        Logger.debug("MCUtilsFactory", "isEmulator=false");
        return false;
    }

    public void setDeviceInfo(String info) {
        this.deviceInfo = info;
    }

    public void setEmulator(boolean emulator) {
        this.emulator = emulator;
    }

    public static String getSignatureHash(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            Signature[] signatures = null;
            // From API 28 the signers come from GET_SIGNING_CERTIFICATES; older releases use the
            // GET_SIGNATURES field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                SigningInfo signingInfo = packageInfo.signingInfo;
                signatures = signingInfo.getApkContentsSigners();
            } else {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }
            if (signatures != null && signatures.length > 0) {
                // Only the first signer is hashed.
                byte[] signature = signatures[0].toByteArray();
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                byte[] digest = md.digest(signature);
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // Each byte becomes two uppercase hex digits followed by a colon. The 32
                    // SHA-256 bytes give 96 characters, and 95 once the trailing colon is removed.
                    sb.append(String.format("%02X:", b));
                }
                // 去掉末尾的冒号
                sb.deleteCharAt(sb.length() - 1);
                return sb.toString();
            } else {
                return null;
            }
        } catch (NoSuchAlgorithmException | PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

}
