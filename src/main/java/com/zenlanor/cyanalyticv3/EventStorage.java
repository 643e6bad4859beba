/*
 * Persists small pieces of state in three private SharedPreferences stores: a first-launch flag,
 * one cached stop event and one cached start-level event. Each cache keeps a single event as its
 * JSON string plus its type, so saving replaces the previous one. Loading turns the string back
 * into an Event through EventManager.parseEvent, and clearing empties the whole store. Writes use
 * commit, so they finish before the call returns.
 */
package com.zenlanor.cyanalyticv3;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <h3>事件文件缓存</h3>
 * 
 *
 */
final class EventStorage  {

	/**
	 * sharedpreference主store
	 */
	static String prefsName = "cy_statistics";

	/**
	 * 缓存的sharedpreference
	 */
	private static String cachePrefsName = "cy_statistics_cache";

	/**
	 * 关卡缓存的sharedpreference
	 */
	private static String startLevelPrefsName = "cy_statistics_startlevel";

	/**
	 * json value key
	 */
	private static String keyEventType = "eventtype";
	private static String keyEvent = "event";

	/**
	 * 检查是否第一次启动
	 * 
	 * @param context
	 * @return
	 */
	static int checkFirstLaunch(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		int first = prefs.getInt("isFirst", 1);
		// The flag is written as 0 on the first call, so only that call returns 1; clearing the
		// app's data brings back the default.
		if (first == 1) {
			prefs.edit().putInt("isFirst", 0).commit();
		}
		return first;
	}

	/****************** stop缓存 ********************************/
	/**
	 * 缓存Stop事件
	 * 
	 * @param context
	 * @param stopEvent
	 */
	static void saveEventCache(Context context, Event stopEvent) {
		SharedPreferences prefs = context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE);
		if (stopEvent != null) {
			// A null event leaves the previous cache untouched.
			prefs.edit().putString(keyEventType, stopEvent.getEventType()).putString(keyEvent, stopEvent.toJsonString()).commit();
		}
	}
	

	/**
	 * 获取缓存的Stop事件
	 * 
	 * @param context
	 * @return
	 */
	 static Event loadEventCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE);
		// When nothing is cached, the empty string goes to parseEvent; CYAgent treats a null
		// result as no cached event.
		String stopStr = prefs.getString(keyEvent, "");
		return EventManager.parseEvent(stopStr);
	}

	/**
	 * 清空缓存
	 * 
	 * @param context
	 */
	static void clearEventCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(cachePrefsName, Context.MODE_PRIVATE);
		// clear wipes the whole cache store, type and event alike. The start-level store is
		// separate, so any cached level start stays in place.
		prefs.edit().clear().commit();
	}

	/****************** 关卡缓存 ********************************/
	/**
	 * 缓存开始事件
	 * 
	 * @param context
	 * @param evt
	 */
	static void saveStartLevelCache(Context context, Event evt) {
		SharedPreferences prefs = context.getSharedPreferences(startLevelPrefsName, Context.MODE_PRIVATE);
		if (evt != null) {
			prefs.edit().putString(keyEventType, evt.getEventType()).putString(keyEvent, evt.toJsonString()).commit();
		}
	}

	/**
	 * 获取缓存的开始事件
	 * 
	 * @param context
	 * @return
	 */
	static Event loadStartLevelCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(startLevelPrefsName, Context.MODE_PRIVATE);
		String startStr = prefs.getString(keyEvent, "");
		return EventManager.parseEvent(startStr);
	}

	/**
	 * 清空缓存
	 * 
	 * @param context
	 */
	static void clearStartLevelCache(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(startLevelPrefsName, Context.MODE_PRIVATE);
		prefs.edit().clear().commit();
	}

}
