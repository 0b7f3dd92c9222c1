/*
 * Builds the server API endpoint URLs by appending fixed relative paths to one shared base.
 * setBaseUrl must run before any getter that uses the base; until then those getters return a
 * string that starts with "null". getUserRegServUrl instead asks the settings singleton for a URL
 * tied to the current activity.
 */
package fentezo.core;

import googlepay.FentezoApiFactory;
import googlepay.FentezoSettings;

public abstract class ApiUrls
{
    private static String baseUrl;

    public static String getLoginUrl()
    {
        return baseUrl + "Login/hclogin";
    }

    public static String getGenerateUrl()
    {
        return baseUrl + "Paycheck/generate";
    }

    public static String getClientLogUrl()
    {
        return baseUrl + "Paycheck/client_log";
    }

    public static String getGooglePayUrl()
    {
        return baseUrl + "Paycheck/google_pay";
    }

    public static String getRegisterUrl()
    {
        return baseUrl + "Register/hcregister";
    }

    public static String getOfficialRegisterUrl()
    {
        return baseUrl + "Register/positive_official";
    }

    public static String getPartyRegisterUrl()
    {
        return baseUrl + "Register/positive_party";
    }

    public static String getFacilityLoginUrl()
    {
        return baseUrl + "Login/facility2";
    }

    public static String getSendCodeUrl()
    {
        return baseUrl + "Retrieve/SendCode";
    }

    /**
     * Does not use baseUrl, so setBaseUrl has no effect on this URL.
     */
    public static String getUserRegServUrl()
    {
        return FentezoSettings.getInstance().getUserRegServUrl(FentezoApiFactory.getInstance().getCurrentActivity());
    }

    public static String getRetrieveUrl()
    {
        return baseUrl + "Retrieve/hcretrieve";
    }

    public static String getResetUrl()
    {
        return baseUrl + "Retrieve/Reset";
    }

    public static String getCheckAccountUrl()
    {
        return baseUrl + "Retrieve/CheckAccount";
    }

    public static String getCheckInfoUrl()
    {
        return baseUrl + "Register/check_info";
    }

    /**
     * Appends "/hcsdk/" so the paths above need no leading slash: a base B gives "B/hcsdk/", and
     * getLoginUrl then returns "B/hcsdk/Login/hclogin".
     */
    public static void setBaseUrl(String base)
    {
        baseUrl = base + "/hcsdk/";
    }


}
