/*
 * Ends the update cycle after the first fix. When a provider is marked active, it unregisters
 * itself and clears that provider in the shared LocationState, the same cleanup LocationHandler
 * does for message 1. The provider and status callbacks do nothing.
 */
package com.bribeza.base.platform;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

final class PlatformLocationListener implements LocationListener {
    final PlatformInfo platformInfo;

    PlatformLocationListener(PlatformInfo platformInfo) {
        this.platformInfo = platformInfo;
    }

    @Override
    public final void onLocationChanged(Location location) {
        if (platformInfo.locationState.provider != null) {
            ((LocationManager) PlatformInfo.appContext.getSystemService("location")).removeUpdates(this);
            platformInfo.locationState.provider = null;
        }
    }

    @Override
    public final void onProviderDisabled(String str) {
    }

    @Override
    public final void onProviderEnabled(String str) {
    }

    @Override
    public final void onStatusChanged(String str, int i, Bundle bundle) {
    }
}
