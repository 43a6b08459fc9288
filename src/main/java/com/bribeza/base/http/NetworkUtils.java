/*
 * Classifies the device's current connection for the HTTP layer, using static state. setContext
 * stores the Android Context that every query needs, getActiveNetworkInfo picks a connected
 * network, and the classifiers check its type and lowercased APN name against fixed substrings.
 * HttpConnection calls getNetworkType, getProxyHost and getProxyPort to decide whether to route
 * through a proxy. Without a Context, the queries report no network, a null proxy host and port
 * -1.
 */
package com.bribeza.base.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.telephony.TelephonyManager;

public final class NetworkUtils {
	/**
	 * Written by getNetworkType to match its latest result.
	 */
	private static boolean isWapProxy = false;
	public static Context appContext;
	static final String[] carrierSsids = { "\"CMCC\"", "\"CMCC-EDU\"",
			"\"ChinaUnicom\"", "\"ChinaNet\"", "\"CMCC-Starbucks\"" };

	/**
	 * Cached system proxy host, refreshed on each read.
	 */
	private static String proxyHost;
	private static int cachedProxyPort = -1;

	public static void setContext(Context c) {
		appContext = c;
	}

	public static boolean isNetworkAvailable() {
		NetworkInfo in = getActiveNetworkInfo();
		return in != null;
	}

	// 0: no network, 3: wap proxy, 1 or 2: direct connection
	public static int getNetworkType() {
		// The wap test passes on a known wap APN substring, or on a proxy host with no net-style
		// substring, so a proxy alone can make a mobile link 3.
		int ret = 0;
		NetworkInfo activeInfo = getActiveNetworkInfo();
		if (activeInfo != null) {
			String currentApn = activeInfo.getExtraInfo();
			if (currentApn == null)
				currentApn = "";
			else
				currentApn = currentApn.trim().toLowerCase();

			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = 1;
				isWapProxy = false;
			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				if ((currentApn.contains("cmwap")
						|| currentApn.contains("uniwap")
						|| currentApn.contains("3gwap") || currentApn
						.contains("ctwap"))
						|| (getProxyHost() != null && !currentApn
								.contains("cmnet") && !currentApn
								.contains("ctnet")
								&& !currentApn.contains("uninet") && !currentApn
									.contains("3gnet"))) {
					ret = 3;
					isWapProxy = true;
				} else if (currentApn.contains("cmnet")
						|| currentApn.contains("ctnet")
						|| currentApn.contains("#777")) {
					ret = 2;
					isWapProxy = false;
				} else {
					ret = 2;
					isWapProxy = false;
				}
			} else {
				if ((currentApn.contains("cmwap")
						|| currentApn.contains("uniwap")
						|| currentApn.contains("3gwap") || currentApn
						.contains("ctwap"))
						|| (getProxyHost() != null && !currentApn
								.contains("cmnet") && !currentApn
								.contains("ctnet")
								&& !currentApn.contains("uninet") && !currentApn
									.contains("3gnet"))) {
					ret = 3;
					isWapProxy = true;
				} else if (currentApn.contains("cmnet")
						|| currentApn.contains("ctnet")
						|| currentApn.contains("#777")) {
					ret = 2;
					isWapProxy = false;
				} else {
					ret = 1;
					isWapProxy = false;
				}
			}
		}
		return ret;
	}

	// 0: none, 1: wifi, 2: net APN, 3: wap APN, 4: 3gnet, 5: 3gwap, 6: other
	public static int getNetworkCategory() {
		// Every path overwrites this; 1 is only the starting value.
		int ret = 1;

		NetworkInfo activeInfo = getActiveNetworkInfo();
		if (activeInfo == null) {
			ret = 0;
		} else {
			String currentApn = activeInfo.getExtraInfo();
			if (currentApn == null) {
				currentApn = "";
			} else {
				currentApn = currentApn.trim().toLowerCase();
			}

			if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				ret = 1;
			} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				// This wap list leaves out 3gwap. So APN "3gwap" gives 5 when there is no proxy
				// host, but 3 when one is set, since no net substring is present.
				if ((currentApn.contains("cmwap")
						|| currentApn.contains("uniwap") || currentApn
							.contains("ctwap"))
						|| (getProxyHost() != null
								&& !currentApn.contains("cmnet")
								&& !currentApn.contains("ctnet")
								&& !currentApn.contains("uninet") && !currentApn
									.contains("3gnet"))) {
					ret = 3;
				} else if (currentApn.contains("cmnet")
						|| currentApn.contains("uninet")
						|| currentApn.contains("ctnet")
						|| currentApn.contains("#777")) {
					ret = 2;
				} else if (currentApn.contains("3gwap")) {
					ret = 5;
				} else if (currentApn.contains("3gnet")) {
					ret = 4;
				} else {
					ret = 6;
				}
			} else {
				ret = 6;
			}

		}

		return ret;
	}

	/**
	 * Wifi and mobile UMTS count as fast; otherwise only an empty subtype name or HSDPA does.
	 */
	public static boolean isHighSpeedNetwork() {
		NetworkInfo activeInfo = getActiveNetworkInfo();
		if (activeInfo != null) {
			int type = activeInfo.getType();
			int subtype = activeInfo.getSubtype();
			if (type == ConnectivityManager.TYPE_WIFI)
				return true;
			else if (type == ConnectivityManager.TYPE_MOBILE
					&& subtype == TelephonyManager.NETWORK_TYPE_UMTS)
				return true;
			else {
				String subTypeName = activeInfo.getSubtypeName();
				if ("".equals(subTypeName)
						|| "HSDPA".equals(subTypeName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Falls back to the first connected entry when the active network is null or not connected. If
	 * none is connected, the active info is returned even though it may be disconnected.
	 */
	static private NetworkInfo getActiveNetworkInfo() {
		NetworkInfo info = null;
		if (appContext == null)
			return info;
		ConnectivityManager connectivity = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
			return info;

		info = connectivity.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			NetworkInfo[] others = connectivity.getAllNetworkInfo();
			if (others != null) {
				for (int i = 0; i < others.length; i++) {
					if (others[i] != null && others[i].isConnected())
						return others[i];
				}
			}
		}
		return info;
	}

	public static String getProxyHost() {
		if (appContext == null)
			return null;

		// Compares with the system value on every call and replaces the cache on any change, so
		// the result follows the current setting.
		if (proxyHost == null || (!proxyHost.equals(Proxy.getHost(appContext))))
			proxyHost = Proxy.getHost(appContext);

		return proxyHost;
	}

	public static int getProxyPort() {
		if (appContext == null)
			return -1;

		// Same refresh-on-change rule as the host, with -1 as the starting value.
		if (cachedProxyPort != Proxy.getPort(appContext))
			cachedProxyPort = Proxy.getPort(appContext);

		return cachedProxyPort;
	}

	/**
	 * True only for a mobile link whose APN holds a net-style substring and fails the wap test;
	 * wifi gives false. It reads the active network directly, without the fallback to other
	 * connected networks.
	 */
	public static boolean isDirectNetwork() {
		int currNetworkType = 99;

		if (appContext != null) {
			ConnectivityManager connectivity = (ConnectivityManager) appContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity.getAllNetworkInfo() != null) {
				NetworkInfo activeInfo;
				activeInfo = connectivity.getActiveNetworkInfo();
				if (activeInfo != null) {
					String currentApn = activeInfo.getExtraInfo();
					if (currentApn == null)
						currentApn = "";
					else
						currentApn = currentApn.trim().toLowerCase();

					if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						currNetworkType = 2; // Wifi
					} else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						if ((currentApn.contains("cmwap")
								|| currentApn.contains("uniwap")
								|| currentApn.contains("3gwap") || currentApn
								.contains("ctwap"))
								|| (getProxyHost() != null && !currentApn
										.contains("cmnet")
										&& !currentApn.contains("ctnet")
										&& !currentApn.contains("uninet") && !currentApn
											.contains("3gnet"))) {
							currNetworkType = 0; // CMWAP
						} else if (currentApn.contains("cmnet")
								|| currentApn.contains("ctnet")
								|| currentApn.contains("uninet")
								|| currentApn.contains("3gnet")
								|| currentApn.contains("#777")) {
							currNetworkType = 1; // CMNET
						} else {
							currNetworkType = 99; // others
						}
					}
				}
			}
		}
		if (currNetworkType == 1) {
			return true;
		} else {
			return false;
		}

	}

}
