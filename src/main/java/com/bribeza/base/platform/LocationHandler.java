/*
 * Runs on the looper it is given, and acts for one PlatformInfo. Message 1 stops location updates
 * and clears the provider in the shared LocationState.
 */
package com.bribeza.base.platform;

import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;

import com.bribeza.framework.NamedHandler;

final class LocationHandler extends NamedHandler {
    final PlatformInfo platformInfo;

    public LocationHandler(PlatformInfo platformInfo, String str, Looper looper) {
        super(str, looper);
        this.platformInfo = platformInfo;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1:
                LocationManager locationManager = (LocationManager) PlatformInfo.appContext.getSystemService("location");
                // A non-null provider marks updates as registered, so removeUpdates is called only
                // then. The provider is cleared either way, and any other message code is ignored.
                if (platformInfo.locationState.provider != null) {
                    locationManager.removeUpdates(platformInfo.locationListener);
                }
                platformInfo.locationState.provider = null;
                return;
            default:
                return;
        }
    }
}
