/*
 * A peer seen in a scan, identified by user name, device id and SSID, which are the fields equals
 * compares. slot stays -1 until the peer is placed in an avatar slot, and photo holds the stored
 * friend photo.
 */
package com.renvania;

final class WifiPeer
{
	String deviceId;
	int photo;
	int slot;
	String ssid;
	String userName;
	final SearchFriendActivity activity;
	public WifiPeer(SearchFriendActivity activity, String username, String deviceid, String ssid)
	{
		this.activity = activity;
		userName = "";
		deviceId = "";
		this.ssid = "";
		slot = -1;
		userName = username;
		deviceId = deviceid;
		this.ssid = ssid;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if(this != obj) {
			if(obj == null)
				return false;
			if(!(obj instanceof WifiPeer))
				return false;
			obj = (WifiPeer)obj;
			if(!userName.equals(((WifiPeer) (obj)).userName))
				return false;
			if(!deviceId.equals(((WifiPeer) (obj)).deviceId))
				return false;
			if(!ssid.equals(((WifiPeer) (obj)).ssid))
				return false;
		}
		return true;
	}
}
