package com.fenrevo.paysdk.activity;

import android.app.Activity;

/** Base of the SDK's own activities. */
public class PayBaseActivity extends Activity {
}
