package com.bribeza.base.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bribeza.base.util.AppContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkInfo2Test {

    @After
    public void tearDown() {
        NetworkInfo2.wifiOnly = false;
    }

    private void connect(int type, int subtype) {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.init(app);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiOnlyHoldsDownloadsBackOnMobileData() {
        connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(NetworkInfo2.isDownloadAllowed());
        NetworkInfo2.wifiOnly = true;
        assertFalse(NetworkInfo2.isDownloadAllowed());
        assertEquals("4g", NetworkInfo2.getNetworkClass());

        connect(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(NetworkInfo2.isDownloadAllowed());
    }
}
