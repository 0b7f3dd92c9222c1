/*
 * Holds mutable static values; BaseDialog multiplies a screen dimension by WIDTH_RATIO to get the
 * dialog width.
 */
package app.sdk;

abstract public class SdkConstants {
	public static String VERSION_NAME = "1.6.1";
	public static String BUILD_NUMBER = "2";
    public static double WIDTH_RATIO = 0.87962963;
}
