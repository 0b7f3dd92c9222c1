// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesNotAvailableException,
// not the real library. The ad-id stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
