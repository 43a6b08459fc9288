/*
 * Mutable location state shared by PlatformInfo, its handler and its listener. A non-null provider
 * means updates are active.
 */
package com.bribeza.base.platform;

import android.location.Location;

public final class LocationState {
    final PlatformInfo owner;
    String provider;
    Location location;
    int fixCount;

    public LocationState(PlatformInfo platformInfo) {
        owner = platformInfo;
        provider = null;
        location = null;
        fixCount = 0;
    }
}
