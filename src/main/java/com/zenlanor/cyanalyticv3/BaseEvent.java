/*
 * Keeps an event's type name for the parameter beans built on it, and gathers the static lookups
 * that describe the app and the device. App settings come from the manifest meta-data Bundle,
 * falling back to a numeric default or an empty string. Device values come from system services,
 * the file system and the network interfaces; each falls back to an empty string, false or null
 * rather than throwing. getDeviceId creates a random id once and keeps it in the SharedPreferences
 * file that EventStorage names, and newSessionId derives every session id from it.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * <h3>事件属性Bean的基类</h3> 并提供读取应用配置与设备信息的工具方法<br/>
 * 
 */
abstract class BaseEvent implements JsonSerializable {

	/**
	 * 事件类型
	 */
	private String type;

	public BaseEvent(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/****************** 应用配置(manifest meta-data) ********************************/
	/**
	 * 读取应用的meta-data, null when none
	 */
	private static Bundle getMetaData(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static int getMetaInt(Context context, String key, int defaultValue) {
		Bundle metaData = getMetaData(context);
		// A missing Bundle and a missing key both give defaultValue, and Bundle.getInt also
		// returns it for a value of another type.
		return metaData == null ? defaultValue : metaData.getInt(key, defaultValue);
	}

	/**
	 * A numeric value arrives as an Integer, so it is read with get and turned into text.
	 */
	private static String getMetaString(Context context, String key) {
		Bundle metaData = getMetaData(context);
		Object value = metaData == null ? null : metaData.get(key);
		// A missing Bundle or key gives an empty string, and an int 77 stored under CY_CHANNEL
		// comes back as "77".
		return value == null ? "" : String.valueOf(value);
	}

	/**
	 * 发送策略 0：立即发送，1定期发送，2每启动发送一次
	 */
	static int getCollectType(Context context) {
		return getMetaInt(context, "CY_COLLECT_TYPE", 0);
	}

	/**
	 * 定期发送的周期(分钟)
	 */
	static int getCollectCycle(Context context) {
		return getMetaInt(context, "CY_COLLECT_CYCLE", 1);
	}

	static String getAppId(Context context) {
		return getMetaString(context, "CY_APP_ID");
	}

	static String getChannelId(Context context) {
		return getMetaString(context, "CY_CHANNEL");
	}

	static String getAppVersion(Context context) {
		try {
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A package without a versionName reports an empty string rather than null.
			return versionName == null ? "" : versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/****************** 设备信息 ********************************/
	/**
	 * 本次安装的设备id: made once and kept in the SDK's main store
	 */
	static synchronized String getDeviceId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(EventStorage.prefsName, Context.MODE_PRIVATE);
		String deviceId = prefs.getString("deviceId", "");
		// The check-then-create runs synchronized, so two first calls on different threads cannot
		// each store a different UUID.
		if (deviceId.length() == 0) {
			deviceId = UUID.randomUUID().toString();
			// commit writes synchronously, so the id is on disk before it is returned.
			prefs.edit().putString("deviceId", deviceId).commit();
		}
		return deviceId;
	}

	/**
	 * 新的sessionid
	 */
	static String newSessionId(Context context) {
		// The device id is joined with the current milliseconds and hashed, so two sessions on one
		// device get different ids as long as they start in different milliseconds.
		return EventManager.md5(getDeviceId(context) + System.currentTimeMillis());
	}

	static String getLocalIpv4() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// A four-byte address is IPv4, and the first non-loopback one found, in
					// interface order, wins.
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when no interface has such an address or when listing the interfaces failed.
		return "";
	}

	static boolean isRooted() {
		String[] paths = { "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su" };
		for (String path : paths) {
			// Any one of these su binaries being present counts as rooted.
			if (new File(path).exists()) {
				return true;
			}
		}
		return false;
	}

	static Location getLastLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		if (lm == null) {
			return null;
		}
		try {
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				// Keeps the newest fix across all enabled providers, compared by fix time.
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
			}
		} catch (SecurityException e) {
			// Thrown when location permission is missing, and treated as no location.
			return null;
		}
		return last;
	}

	static String getWifiMac(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		try {
			WifiInfo info = wm == null ? null : wm.getConnectionInfo();
			String mac = info == null ? null : info.getMacAddress();
			return mac == null ? "" : mac;
		} catch (SecurityException e) {
			return "";
		}
	}

	static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network, or one that is not connected, gives an empty string.
		if (info == null || !info.isConnected()) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String subtype = info.getSubtypeName();
		// A mobile network reports its subtype name, for example "LTE"; any other type gives an
		// empty string.
		return info.getType() == ConnectivityManager.TYPE_MOBILE && subtype != null ? subtype : "";
	}
}
