/*
 * Plain public holder for a snapshot of network connectivity details, with no logic of its own.
 */
package com.bribeza.base.platform;

import android.net.NetworkInfo;

public final class NetworkState {
    public String extraInfo;
    public NetworkInfo networkInfo;
    public boolean available;
    public boolean connected;
    public boolean roaming;
    public int type;
}
