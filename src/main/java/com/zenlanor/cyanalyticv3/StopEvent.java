/*
 * Carries the duration of a stop event of type "stop"; it is the only key toJson writes, and it
 * defaults to "0".
 */
package com.zenlanor.cyanalyticv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <h3>用户暂停某些状态事件属性Bean</h3> 属性包括<br/>
 * 
 */

final class StopEvent extends BaseEvent {

	/**
	 * 事件时长
	 */
	private String duration = "0";

	public StopEvent() {
		super("stop");
	}

	/*
	 * 将该bean转为json对象
	 */
	@Override
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// duration
			json.put(JsonKeys.durationKey, duration);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	/**
	 * CYAgent.onPause passes the whole seconds since session start as a string.
	 */
	public void setDuration(String duration) {
		this.duration = duration;
	}
}
