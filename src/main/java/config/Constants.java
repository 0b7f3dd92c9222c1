package config;

/**
 * The SDK's shared int codes. Login types travel to the server as register_type and are stored
 * as the "usertype" pref (0 there means no login is stored); screen codes are the "start" extra
 * of TransparencyActivity.
 */
public class Constants {
    // Login types; each group is one type under the names its callers use.
    public static final int ACCOUNT = 1;
    public static final int TYPE_ACCOUNT = ACCOUNT;
    public static final int USER_TYPE_USER = ACCOUNT;
    public static final int LOGIN_TYPE_ACCOUNT = ACCOUNT;

    public static final int GUEST = 2;
    public static final int TYPE_YK = GUEST;
    public static final int USER_TYPE_YK = GUEST;
    public static final int LOGIN_TYPE_HC = GUEST;

    public static final int FACEBOOK = 3;
    public static final int TYPE_FACEBOOK = FACEBOOK;
    public static final int USER_TYPE_FB = FACEBOOK;
    public static final int USER_TYPE_FACEBOOK = FACEBOOK;
    public static final int LOGIN_TYPE_FACEBOOK = FACEBOOK;
    public static final int IMAGE_FB = FACEBOOK;

    public static final int GOOGLE = 4;
    public static final int TYPE_GOOGLE = GOOGLE;
    public static final int USER_TYPE_GP = GOOGLE;
    public static final int USER_TYPE_GOOGLE = GOOGLE;
    public static final int LOGIN_GOOGLE = GOOGLE;
    public static final int IMAGE_GP = GOOGLE;

    public static final int REGISTER_WAY = 1;
    public static final int SEX = 0;

    // TransparencyActivity screens: the senders' name = the screen it shows.
    public static final int DEFAULT_START = 0;
    public static final int START_SCREEN = 1;
    public static final int START_RECHARGE = START_SCREEN;
    public static final int ORDER_SCREEN = 2;
    public static final int START_BIND = ORDER_SCREEN;
    public static final int CHANNEL_SCREEN = 3;
    public static final int START_LOGIN = CHANNEL_SCREEN;
    public static final int WEB_SCREEN = 4;
    public static final int START_TRANSPARENCY = WEB_SCREEN;
    public static final int PAY_SCREEN = 5;
    public static final int START_TYPE = PAY_SCREEN;
}
