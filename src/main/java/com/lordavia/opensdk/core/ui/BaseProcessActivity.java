package com.lordavia.opensdk.core.ui;

import android.app.Activity;

/**
 * A see-through screen that only carries a payment or sign-in to the provider and back.
 */
public class BaseProcessActivity extends Activity {
}
