/*
 * Base FragmentActivity whose empty onSaveInstanceState skips the framework's state saving, so
 * nothing is written to outState.
 */
package com.bribeza.music;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class ImmerseActivity extends FragmentActivity {
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
