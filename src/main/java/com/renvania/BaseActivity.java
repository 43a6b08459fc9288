package com.renvania;

import android.support.v4.app.FragmentActivity;

/**
 * The parent of the Wi-Fi transfer screens.
 */
public class BaseActivity extends FragmentActivity {
}
